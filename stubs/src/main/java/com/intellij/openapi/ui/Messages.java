// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import javax.swing.Icon;
import javax.swing.UIManager;

/** Input dialogs get the answer given beforehand with setNextAnswer, else null (cancelled). */
public final class Messages {
    private static String nextAnswer;

    private Messages() {}

    public static synchronized void setNextAnswer(String answer) { nextAnswer = answer; }

    public static synchronized String showInputDialog(Project project, String message, String title, Icon icon) {
        String answer = nextAnswer;
        nextAnswer = null;
        System.out.println("[dialog] " + title + ": " + message + " -> " + (answer == null ? "(cancelled)" : answer));
        return answer;
    }

    public static Icon getQuestionIcon() { return UIManager.getIcon("OptionPane.questionIcon"); }
}
