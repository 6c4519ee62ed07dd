// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ui.jcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A call the page can make into the IDE: what the page sends reaches every handler. */
public class JBCefJSQuery {
    private static final List<JBCefJSQuery> queries = new CopyOnWriteArrayList<>();
    private final int number;
    private final List<Function<? super String, ? extends Response>> handlers = new CopyOnWriteArrayList<>();

    private JBCefJSQuery(int number) { this.number = number; }

    public static JBCefJSQuery create(JBCefBrowser browser) {
        JBCefJSQuery query = new JBCefJSQuery(queries.size());
        queries.add(query);
        return query;
    }

    public static List<JBCefJSQuery> getQueries() { return queries; }

    public void addHandler(Function<? super String, ? extends Response> handler) { handlers.add(handler); }

    /** The script that hands the value of the JavaScript expression to the handlers. */
    public String inject(String queryResult) { return "window.cefQuery_" + number + "({request: '' + " + queryResult + "});"; }

    /** What the page sends. */
    public void receive(String request) {
        for (Function<? super String, ? extends Response> handler : handlers) {
            handler.apply(request);
        }
    }

    public static class Response {
    }
}
