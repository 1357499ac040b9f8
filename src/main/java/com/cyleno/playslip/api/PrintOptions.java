/*
 * Abstract, read-only set of the user's print choices that printers consult;
 * CustomPlayslipPrinter, for example, reads the unit and orientation flags to scale its label font
 * and rotate vertical labels.
 */
package com.cyleno.playslip.api;

public abstract class PrintOptions {

    public abstract long getFrom();

    public abstract long getTo();

    public abstract boolean isPageNumbers();

    public abstract boolean isPortraitOrientation();

    public abstract boolean isTestOnly();

    public abstract double getPrintMarginLeft();

    public abstract double getPrintMarginTop();

    public abstract boolean isMillimeterUnits();

    public abstract int getTicketsPerPlayslip();
}
