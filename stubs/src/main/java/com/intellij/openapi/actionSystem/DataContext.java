// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    Object getData(String dataId);
}
