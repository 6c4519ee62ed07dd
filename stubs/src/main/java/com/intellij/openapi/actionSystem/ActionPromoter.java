// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

import java.util.List;

public interface ActionPromoter {
    /** The actions to run first, of those sharing a shortcut; the rest keep their order after them. */
    List<AnAction> promote(List<AnAction> actions, DataContext context);
}
