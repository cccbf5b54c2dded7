/*
 * Log levels ordered by severity, each carrying a numeric value that grows with it, with OFF
 * highest.
 */
package com.dralanix.uniwebview;

public enum LogLevel {
    VERBOSE(0),
    DEBUG(10),
    INFO(20),
    WARNING(50),
    CRITICAL(80),
    OFF(99);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
