// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    JComponent createComponent();

    boolean isModified();

    void apply();

    default void reset() {}

    String getDisplayName();
}
