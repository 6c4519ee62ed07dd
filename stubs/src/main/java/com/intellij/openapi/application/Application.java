// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import java.awt.EventQueue;

/** The application: the UI thread is the AWT event queue. */
public class Application extends ComponentManager {
    public void invokeLater(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    public boolean isDispatchThread() {
        return EventQueue.isDispatchThread();
    }

    public boolean isReadAccessAllowed() {
        return isDispatchThread();
    }

    public <T> T runReadAction(Computable<T> computable) {
        return computable.compute();
    }

    public <T> T runWriteAction(Computable<T> computable) {
        return computable.compute();
    }

    public void runWriteAction(Runnable runnable) {
        runnable.run();
    }
}
