package com.cyleno.playslip;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.io.File;
import java.io.IOException;

import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;

/**
 * Opens, when the module starts, the lottery folder named by the system property "lottery.dir"
 * and the ticket file named by "ticket.package"; without them nothing is opened.
 */
public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        String lotteryDir = System.getProperty("lottery.dir");
        String ticketPackage = System.getProperty("ticket.package");
        try {
            if (null != lotteryDir) {
                // Made absolute against the working directory before it becomes the lottery
                // folder.
                Lottery lottery = Lottery.open(new File(lotteryDir).getAbsoluteFile());
                // Opened only with a lottery, whose ticket rules it is read against.
                if (null != ticketPackage) {
                    TicketPackage.open(new File(ticketPackage), lottery.getTicketConfig());
                }
            }
        } catch (IOException ex) {
            // Reported, not rethrown, so module start goes on.
            Exceptions.printStackTrace(ex);
        }
    }
}
