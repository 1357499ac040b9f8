/*
 * STAND-IN for the licence service, which cannot be had here. It always refuses; it only shows
 * the registration notice.
 */
package com.cyleno.license;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class LicenseManager {

    private LicenseManager() {
    }

    /** A component that shows the given registration message. */
    public static JComponent createRegistrationRequiredComponent(String message) {
        return new JLabel("<html>" + message + "</html>");
    }
}
