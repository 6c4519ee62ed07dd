// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

public class Presentation {
    private String text;
    private boolean enabled = true;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
