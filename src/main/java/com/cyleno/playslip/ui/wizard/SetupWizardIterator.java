/*
 * Drives a NetBeans wizard that walks one PlayslipConfig through seven steps, from naming it to
 * reviewing it. showWizard wraps a new iterator in a WizardDescriptor, shows the dialog, and
 * returns whether the wizard ended on FINISH_OPTION. All panels share the same config object.
 * getPanels builds them once, and each gets client properties so the wizard draws the numbered
 * step list with its own step highlighted. index is the only navigation state: current, name,
 * hasNext and hasPrevious read it, and nextPanel and previousPanel move it by one inside the array
 * bounds.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.PlayslipConfig;

import java.awt.Dialog;
import java.text.MessageFormat;
import java.util.NoSuchElementException;

import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

@SuppressWarnings("unchecked")
public final class SetupWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    private final PlayslipConfig playslip;
    /**
     * Zero-based position of the displayed panel. It starts at 0, so the wizard opens on the first
     * step, and the guards in nextPanel and previousPanel keep it between 0 and panels.length - 1.
     */
    private int index;
    private AbstractPanel[] panels;

    /**
     * Step titles, in the same order as the panels built in getPanels. initPanel reads
     * STEPS[index] by panel position, so a panel added there needs an entry at the same position
     * here; otherwise the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] STEPS = new String[]{
        NbBundle.getMessage(SetupWizardIterator.class, "Step_NAME"),
        NbBundle.getMessage(SetupWizardIterator.class, "Step_SIZE"),
        NbBundle.getMessage(SetupWizardIterator.class, "Step_DIMENSIONS"),
        NbBundle.getMessage(SetupWizardIterator.class, "Step_LAYOUT"),
        NbBundle.getMessage(SetupWizardIterator.class, "Step_BOXES"),
        NbBundle.getMessage(SetupWizardIterator.class, "Step_NUMBERS"),
        NbBundle.getMessage(SetupWizardIterator.class, "Step_REVIEW")};

    SetupWizardIterator(PlayslipConfig playslip) {
        this.playslip = playslip;
    }

    /**
     * Builds the panels on the first call only and returns the same objects on later calls. Moving
     * back and forth between steps therefore keeps working with the same panel instances.
     */
    private AbstractPanel[] getPanels() {
        if (panels == null) {
            panels = new AbstractPanel[]{
                new NamePanel(playslip),
                new PlayslipSizePanel(playslip),
                new PanelDimensionsPanel(playslip),
                new PanelLayoutPanel(playslip),
                new ExtraBoxesPanel(playslip),
                new PageNumbersPanel(playslip),
                new ReviewPanel(playslip)
            };

            for (int i = 0; i < panels.length; i++) {
                initPanel(panels[i], i);
            }
        }

        return panels;
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {        
        // The wizard is given the WizardDescriptor.Panel that each AbstractPanel hands out.
        return getPanels()[index].getPanel();
    }

    @Override
    public String name() {
        // Step_FROM receives a 1-based position and the total: at index 2 with seven panels, the
        // arguments are 3 and 7.
        return NbBundle.getMessage(SetupWizardIterator.class, "Step_FROM", index + 1, getPanels().length);
    }

    @Override
    public boolean hasNext() {
        // The last valid index is length - 1, which is 6 with seven panels, so hasNext is false on
        // the review step.
        return index < getPanels().length - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        // Throwing here keeps index inside the array, so current() never indexes out of range.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        index++;
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }

        index--;
    }    
    
    /**
     * Change listeners registered with this iterator are kept here and notified through
     * fireChangeEvent.
     */
    private final ChangeSupport changeSupport = new ChangeSupport(this);    

    public final void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    public final void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    protected final void fireChangeEvent() {
        changeSupport.fireChange();
    }
    
    public PlayslipConfig getPlayslipConfig() {
        return playslip;
    }

    /**
     * The index parameter shadows the field; it is the panel's fixed position in the step list,
     * not the wizard's current position. It marks this panel's own entry as selected in the
     * numbered content list.
     */
    private void initPanel(AbstractPanel p, int index) {
        p.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, index);
        p.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, STEPS);
        p.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, Boolean.TRUE);
        p.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, Boolean.TRUE);
        p.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, Boolean.TRUE);
        p.setName(STEPS[index]);
    }

    
    /**
     * Any way of closing the dialog other than finishing leaves a value other than FINISH_OPTION,
     * so the method returns false.
     */
    public static boolean showWizard(PlayslipConfig playslip, boolean isEditing) {
        SetupWizardIterator iterator = new SetupWizardIterator(playslip);
        WizardDescriptor wizardDescriptor = new WizardDescriptor(iterator);
        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        wizardDescriptor.setTitleFormat(new MessageFormat("{0}"));
        // isEditing only chooses the dialog title; the panels are built the same way either way.
        wizardDescriptor.setTitle(isEditing ? 
                NbBundle.getMessage(SetupWizardIterator.class, "Title_EDIT") : 
                    NbBundle.getMessage(SetupWizardIterator.class, "Title_NEW"));
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
        dialog.setVisible(true);
        dialog.toFront();        
        return wizardDescriptor.getValue() == WizardDescriptor.FINISH_OPTION;
    }

}
