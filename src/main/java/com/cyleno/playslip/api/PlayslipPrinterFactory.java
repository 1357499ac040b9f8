package com.cyleno.playslip.api;

import java.util.Properties;

/**
 * Factory class creating <code>CustomPlayslipPrinter</code> instances.
 */
public abstract class PlayslipPrinterFactory {

    /**
     * Creates a printer.
     *
     * @param props properties of the printer
     * @param options print options used by the printer
     * @return instance of <code>CustomPlayslipPrinter</code>
     */
    public abstract CustomPlayslipPrinter createPrintable(Properties props, PrintOptions options);
}
