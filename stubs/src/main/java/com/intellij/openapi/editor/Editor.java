// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import java.awt.Point;
import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    Project getProject();

    CaretModel getCaretModel();

    SelectionModel getSelectionModel();

    InlayModel getInlayModel();

    MarkupModel getMarkupModel();

    ScrollingModel getScrollingModel();

    EditorSettings getSettings();

    EditorColorsScheme getColorsScheme();

    JComponent getContentComponent();

    int getLineHeight();

    int getAscent();

    Point logicalPositionToXY(LogicalPosition position);
}
