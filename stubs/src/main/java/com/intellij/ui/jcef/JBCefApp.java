// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ui.jcef;

public final class JBCefApp {
    private JBCefApp() {}

    public static boolean isSupported() { return true; }
}
