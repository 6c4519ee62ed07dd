// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.application;

public final class ApplicationManager {
    private static final Application application = new Application();

    private ApplicationManager() {}

    public static Application getApplication() {
        return application;
    }
}
