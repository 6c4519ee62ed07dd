// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ide;

/** No browser here: the URL is printed as [browser] URL. */
public final class BrowserUtil {
    private BrowserUtil() {}

    public static void browse(String url) { System.out.println("[browser] " + url); }
}
