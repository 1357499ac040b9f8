/*
 * Wraps opening the playslip manager in a Swing action: run shows a new PlayslipManagerPanel
 * dialog, and create passes this runnable to the shared ActionFactory and gives the action a
 * localized name.
 */
package com.cyleno.playslip.ui;

import com.cyleno.ui.api.ActionFactory;

import javax.swing.Action;

import org.openide.util.NbBundle;

public final class PlayslipManagerAction implements Runnable {

    @Override
    public void run() {
        PlayslipManagerPanel dialog = new PlayslipManagerPanel();
        dialog.showDialog();
    }

    public static Action create() {
        Action action = ActionFactory.getDefault().createPackageAvailableAction(new PlayslipManagerAction());
        action.putValue(Action.NAME, NbBundle.getMessage(PlayslipManagerAction.class, "CTL_PlayslipManagerAction"));
        return action;
    }
}
