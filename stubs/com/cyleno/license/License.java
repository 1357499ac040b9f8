/*
 * STAND-IN for the licence service, which cannot be had here. It always refuses: no licence
 * exists and none can be made.
 */
package com.cyleno.license;

public final class License {

    private License() {
    }

    /** Always false: this stand-in knows no valid licence. */
    public static boolean isValid(long timeMillis) {
        return false;
    }
}
