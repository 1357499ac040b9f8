/*
 * Exercises the print dialog panel for the sample playslip when no licence is present. Its private
 * getPrintOptions(boolean) method and its private Swing controls are reached by reflection, and
 * the test then drives the range spinners to check three things: how many tickets end up in the
 * print options, when the registration notice is shown, and that the two spinners stay in order.
 */
package com.cyleno.playslip.ui;

import com.cyleno.playslip.Fixtures;
import com.cyleno.playslip.PrintOptionsImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.junit.Test;

import static org.junit.Assert.*;

public class PrintPackagePanelTest {

    /**
     * Reads a private field of the panel by name; renaming the field makes this throw
     * NoSuchFieldException.
     */
    private static Object field(Object panel, String name) throws Exception {
        Field f = PrintPackagePanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel);
    }

    /** Without a licence at most two tickets are printed, and the notice shows for more. */
    @Test
    public void unlicensedPrintIsLimitedToTwoTickets() throws Exception {
        Fixtures.startSample();
        PrintPackagePanel panel = new PrintPackagePanel(Fixtures.samplePlayslip());
        Method getPrintOptions = PrintPackagePanel.class.getDeclaredMethod("getPrintOptions", boolean.class);
        getPrintOptions.setAccessible(true);

        // With the default selection the options hold tickets 0 to 1, which is zero-based indices
        // for two tickets.
        PrintOptionsImpl options = (PrintOptionsImpl) getPrintOptions.invoke(panel, false);
        assertEquals(0, options.getFrom());
        assertEquals(1, options.getTo());
        JPanel notice = (JPanel) field(panel, "panelRegister");
        assertTrue(notice.isVisible());

        ((JRadioButton) field(panel, "radioPrintRange")).setSelected(true);
        JSpinner from = (JSpinner) field(panel, "spinTicketsFrom");
        JSpinner to = (JSpinner) field(panel, "spinTicketsTo");
        from.setValue(4);
        to.setValue(5);
        // Spinners 4 to 5 cover two tickets, within the limit, so the notice hides.
        assertFalse(notice.isVisible());
        from.setValue(2);
        // Spinners 2 to 5 cover four tickets, so the notice is shown again.
        assertTrue(notice.isVisible());
        options = (PrintOptionsImpl) getPrintOptions.invoke(panel, false);
        assertEquals(1, options.getFrom());
        // Spinner value 2 becomes zero-based 1, and the end is cut from 4 down to 1 + 1 = 2.
        assertEquals(2, options.getTo());
        // The end is lowered before the start so that the start is never set above the end.
        to.setValue(3);
        from.setValue(3);
        options = (PrintOptionsImpl) getPrintOptions.invoke(panel, false);
        // Spinners 3 to 3 give from 2 and to 2, not a range stretched to two tickets.
        assertEquals("a one-ticket range stays one ticket", 2, options.getTo());
        to.setValue(1);
        // Setting the end to 1, below the start of 3, pulls the start down to 1 with it.
        assertEquals("range spinners never cross", 1, ((Number) from.getValue()).intValue());
    }
}
