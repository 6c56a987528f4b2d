/*
 * Sends error messages with their throwable to the SLF4J logger named "firststeps"; the class
 * cannot be instantiated.
 */
package com.example.firststeps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirstStepLog {
    private static final Logger LOGGER = LoggerFactory.getLogger("firststeps");

    private FirstStepLog() {
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.error(message, throwable);
    }
}
