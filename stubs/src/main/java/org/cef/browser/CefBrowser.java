// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package org.cef.browser;

public interface CefBrowser {
    void executeJavaScript(String code, String url, int line);
}
