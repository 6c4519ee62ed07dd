// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.diagnostic;

public class Logger {
    private final String category;

    private Logger(String category) { this.category = category; }

    public static Logger getInstance(String category) { return new Logger(category); }

    public void warn(String message) { System.err.println("WARN [" + category + "] " + message); }
}
