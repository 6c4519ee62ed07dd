// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.AnAction;
import java.util.List;

public interface ListPopup {
    /** The entries to choose from. */
    List<AnAction> getActions();
}
