package com.cyleno.core.api;

import java.io.IOException;

/**
 * A lottery or ticket definition that this program cannot handle.
 */
public class UnsupportedLotteryException extends IOException {

    /**
     * Extends IOException so loading code reports it with other read failures.
     */
    public UnsupportedLotteryException(String message) {
        super(message);
    }

    public UnsupportedLotteryException(String message, Throwable cause) {
        super(message, cause);
    }
}
