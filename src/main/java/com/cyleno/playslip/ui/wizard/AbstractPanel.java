/*
 * Base for the playslip wizard's step panels. Each subclass is a Swing panel that checks its own
 * input and loads or stores settings, while an inner adapter exposes it to the wizard as a
 * WizardDescriptor.Panel. Document and item events on the panel's fields all fire a change, so the
 * wizard asks isValid again. The wizard descriptor is known only after readSettings, so hints and
 * errors set before then are dropped.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.PlayslipConfig;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.Parameters;

abstract class AbstractPanel extends JPanel implements DocumentListener, ItemListener {

    /**
     * Adapter handed to the wizard; it holds the descriptor and the change listeners that the
     * outer panel notifies through fireChange.
     */
    private final PanelImpl panelImpl = new PanelImpl();
    protected final PlayslipConfig playslip;

    protected AbstractPanel(PlayslipConfig config) {
        playslip = config;
    }

    public final WizardDescriptor.Panel<WizardDescriptor> getPanel() {
        return panelImpl;
    }

    protected final void setHint(String msg) {
        putProperty(WizardDescriptor.PROP_INFO_MESSAGE, msg);
    }

    protected final void setError(String msg) {
        putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, msg);
    }

    protected abstract boolean isInputValid();

    protected final void fireChange() {
        panelImpl.changeSupport.fireChange();
    }

    protected abstract void loadSettings();

    protected abstract void storeSettings();

    /**
     * Messages are silently ignored until readSettings has stored a descriptor.
     */
    private void putProperty(String propName, Object value) {
        if (null == panelImpl.descriptor) {
            return;
        }
        panelImpl.descriptor.putProperty(propName, value);
    }

    /**
     * Returns null both for text that is not a number and for negative values, so callers treat
     * null as invalid input; for example "2.5" gives 2.5, while "-1" and "abc" give null.
     */
    static Double parseDouble(JTextField txt) {
        String str = txt.getText();
        try {
            Double res = Double.parseDouble(str);
            if(res < 0){
                return null;
            }
            return res;
        } catch (NumberFormatException e) {
        }
        return null;
    }

    @Override
    public void insertUpdate(DocumentEvent de) {
        fireChange();
    }

    @Override
    public void removeUpdate(DocumentEvent de) {
        fireChange();
    }

    @Override
    public void changedUpdate(DocumentEvent de) {
        fireChange();
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        fireChange();
    }

    private class PanelImpl implements WizardDescriptor.Panel<WizardDescriptor> {

        private WizardDescriptor descriptor;
        private final ChangeSupport changeSupport = new ChangeSupport(this);

        @Override
        public Component getComponent() {
            return AbstractPanel.this;
        }

        @Override
        public HelpCtx getHelp() {
            return new HelpCtx("com.cyleno.playslip.ui.wizard.AbstractPanel");
        }

        @Override
        public void readSettings(WizardDescriptor settings) {
            // The descriptor is stored before loadSettings so that setHint and setError calls made
            // while loading reach the wizard.
            descriptor = settings;
            loadSettings();
        }

        @Override
        public void storeSettings(WizardDescriptor settings) {
            // Settings are written back only when the input is valid; otherwise the playslip
            // configuration is left unchanged.
            if (isInputValid()) {
                descriptor = settings;
                AbstractPanel.this.storeSettings();
            }
        }

        @Override
        public boolean isValid() {
            return isInputValid();
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            changeSupport.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            changeSupport.removeChangeListener(l);
        }
    }

    protected void showMeasurementUnits(JLabel lbl) {
        // The unit label follows the playslip configuration's own unit flag.
        lbl.setText(playslip.isInMillimeters() ? "[mm]" : "[inch]");
    }

    protected static void setImageTooltip(String imageName, JComponent ... components) {
        Parameters.notNull("components", components);
        Parameters.notEmpty("imageName", imageName);
        // Builds an HTML tooltip that shows the named image from the playslip resources package,
        // and the same text is set on every given component; the checks above throw before any
        // tooltip is set.
        String txt = "<html><img src=\"nbresloc:/com/cyleno/playslip/resources/" + imageName + "\"/>";
        for (JComponent lbl : components) {
            lbl.setToolTipText(txt);
        }
    }
}
