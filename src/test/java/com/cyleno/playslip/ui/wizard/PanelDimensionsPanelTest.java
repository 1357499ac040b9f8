/*
 * The wizard page is created before the playslip is changed, so this checks that loadSettings
 * reads the playslip's values at call time and that storeSettings writes them back.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.Fixtures;
import com.cyleno.playslip.PanelConfig;
import com.cyleno.playslip.PlayslipConfig;

import java.awt.Container;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Test;

import static org.junit.Assert.*;

public class PanelDimensionsPanelTest {

    /** With a separate bonus pool the main numbers tab shows the playslip's current size and units. */
    @Test
    public void mainTabFollowsThePlayslip() throws Exception {
        Fixtures.startSample();
        PlayslipConfig playslip = Fixtures.samplePlayslip();
        PanelDimensionsPanel page = new PanelDimensionsPanel(playslip);
        PanelConfig main = playslip.getMainPanelConfig();
        // Swaps in a 50 by 20 main panel and keeps the old shape and box size, so only the size
        // differs from the sample.
        playslip.setMainPanel(new PanelConfig(main.getShape(), new Rectangle2D.Double(0, 0, 50, 20), main.getBoxDimension()));
        playslip.setInMillimeters(false);

        page.loadSettings();
        JTabbedPane tabs = (JTabbedPane) page.getComponent(0);
        // The third child of the first tab is the unit label, which must now show inches.
        assertEquals("[inch]", ((JLabel) ((Container) tabs.getComponentAt(0)).getComponent(2)).getText());
        page.storeSettings();
        // Storing without any edit must keep width 50, which shows that the tab held the new size.
        assertEquals(50, playslip.getMainPanelConfig().getDimension().getWidth(), 0);
    }
}
