// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;
import java.util.Map;

public class SimpleDataContext implements DataContext {
    private final Map<String, Object> data;

    public SimpleDataContext(Map<String, Object> data) { this.data = data; }

    @Override
    public Object getData(String dataId) { return data.get(dataId); }
}
