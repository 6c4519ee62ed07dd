// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new ArrayList<>();

    public void add(AnAction action) { children.add(action); }

    @Override
    public AnAction[] getChildren(AnActionEvent e) { return children.toArray(new AnAction[0]); }
}
