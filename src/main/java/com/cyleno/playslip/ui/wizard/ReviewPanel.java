/*
 * Final wizard step that shows the playslip's XML text in a read-only monospaced area. Whenever
 * loadSettings runs it builds the text again from the config, so it reflects the values stored by
 * the earlier steps. The step has nothing to check or store.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.PlayslipConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.CharConversionException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

/**
 * Last wizard step: a read-only view of the playslip file that Finish will save.
 */
final class ReviewPanel extends AbstractPanel {

    public ReviewPanel(PlayslipConfig playslip) {
        super(playslip);
        initComponents();
    }

    private void initComponents() {

        lblReview = new JLabel();
        scrollReview = new JScrollPane();
        txtReview = new JTextArea();

        setLayout(new BorderLayout(0, 5));

        lblReview.setText(NbBundle.getMessage(ReviewPanel.class, "ReviewPanel.lblReview.text")); // NOI18N
        add(lblReview, BorderLayout.NORTH);

        txtReview.setEditable(false);
        txtReview.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        scrollReview.setViewportView(txtReview);
        // The preferred size is set on the scroll pane, not on the text area, so long XML scrolls
        // instead of widening the dialog.
        scrollReview.setPreferredSize(new Dimension(400, 250));
        add(scrollReview, BorderLayout.CENTER);
    }

    private JLabel lblReview;
    private JScrollPane scrollReview;
    private JTextArea txtReview;

    @Override
    protected boolean isInputValid() {
        // Nothing here can be edited, so the step always lets Finish proceed.
        return true;
    }

    @Override
    protected void loadSettings() {
        // When toXML throws CharConversionException, the area shows that exception's message
        // instead of the XML.
        try {
            txtReview.setText(playslip.toXML());
        } catch (CharConversionException ex) {
            txtReview.setText(ex.getLocalizedMessage());
        }
        // Moves the caret to the start so the view opens at the top of the text rather than where
        // setText left it.
        txtReview.setCaretPosition(0);
    }

    @Override
    protected void storeSettings() {
    }
}
