// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

public class Caret {
    private final CaretModel model;

    Caret(CaretModel model) { this.model = model; }

    public Editor getEditor() { return model.getEditor(); }

    public int getOffset() { return model.getOffset(); }

    public LogicalPosition getLogicalPosition() { return model.getLogicalPosition(); }

    public void moveToOffset(int offset) { model.moveToOffset(offset); }
}
