/*
 * Starts playslip printing for the default playslip configuration. When no default is set, the
 * user is asked to confirm, the manager dialog is shown, and the default is read again. The print
 * dialog for that configuration opens only once a configuration exists.
 */
package com.cyleno.playslip.ui;

import com.cyleno.playslip.PlayslipConfig;
import com.cyleno.playslip.Repository;
import com.cyleno.ui.api.ActionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class PrintPlayslipsAction implements ActionListener {

    /**
     * @param event ignored
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        PlayslipConfig config = Repository.getDefaultPlayslip();
        if (null == config) {
            String str = NbBundle.getMessage(PrintPlayslipsAction.class, "Err_SelectPlayslip");
            Object res = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(str,
                    NbBundle.getMessage(PrintPlayslipsAction.class, "Title_PLAYSLIP_PRINTER"),
                    NotifyDescriptor.OK_CANCEL_OPTION));
            // Any answer other than OK, such as Cancel or closing the dialog, ends the action
            // without printing.
            if (NotifyDescriptor.OK_OPTION != res) {
                return;
            }
            PlayslipManagerPanel dlg = new PlayslipManagerPanel();
            dlg.showDialog();
            // The manager dialog may have set a default, so it is looked up again. If it is still
            // null, the user left without choosing one and printing is abandoned.
            config = Repository.getDefaultPlayslip();
            if (null == config) {
                return;
            }
        }

        PrintPackagePanel panel = new PrintPackagePanel(config);
        panel.showDialog();
    }

    public static Action create() {
        Action action = ActionFactory.getDefault().createTicketsAvailableAction(new PrintPlayslipsAction(), 0x01);
        action.putValue(Action.NAME, NbBundle.getMessage(PrintPlayslipsAction.class, "CTL_PrintPlayslips"));
        // The same resource path is given both as a loaded icon and, below, as the iconBase value,
        // so both keys point to one image.
        action.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/playslip/resources/print_playslips.png", true));
        action.putValue("iconBase", "com/cyleno/playslip/resources/print_playslips.png");
        return action;
    }
}
