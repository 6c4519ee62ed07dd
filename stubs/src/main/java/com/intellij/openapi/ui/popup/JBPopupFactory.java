// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import java.util.Arrays;
import java.util.List;

public class JBPopupFactory {
    private static final JBPopupFactory instance = new JBPopupFactory();

    public enum ActionSelectionAid { NUMBERING, SPEEDSEARCH, MNEMONICS }

    public static JBPopupFactory getInstance() { return instance; }

    /** A list of the group's actions to choose from. */
    public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext,
                                            ActionSelectionAid selectionAidMethod, boolean showDisabledActions) {
        List<AnAction> actions = Arrays.asList(actionGroup.getChildren(new AnActionEvent(dataContext, new Presentation())));
        return new ListPopup() {
            @Override
            public List<AnAction> getActions() { return actions; }
        };
    }
}
