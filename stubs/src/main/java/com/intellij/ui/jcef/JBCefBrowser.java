// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import org.cef.browser.CefBrowser;

/** No renderer: the browser keeps the HTML it loaded and prints each script it runs as [page] script. */
public class JBCefBrowser implements Disposable {
    private static final List<JBCefBrowser> browsers = new CopyOnWriteArrayList<>();
    private final JComponent component = new JPanel();
    private final CefBrowser cefBrowser = (code, url, line) -> System.out.println("[page] " + code);
    private volatile String html = "";

    JBCefBrowser() { browsers.add(this); }

    public static List<JBCefBrowser> getBrowsers() { return browsers; }

    public JComponent getComponent() { return component; }

    public CefBrowser getCefBrowser() { return cefBrowser; }

    public void loadHTML(String html) { this.html = html; }

    public String getHtml() { return html; }

    @Override
    public void dispose() { browsers.remove(this); }
}
