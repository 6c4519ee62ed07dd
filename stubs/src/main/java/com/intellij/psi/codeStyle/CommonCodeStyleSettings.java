// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

public class CommonCodeStyleSettings {
    private final IndentOptions indentOptions = new IndentOptions();

    public CommonCodeStyleSettings(Language language) {}

    public IndentOptions getIndentOptions() { return indentOptions; }

    public static class IndentOptions {
        public int TAB_SIZE = 4;
    }
}
