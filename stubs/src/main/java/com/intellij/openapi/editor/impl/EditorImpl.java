// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.FocusChangeListener;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import java.awt.Point;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A text editor on a document: one caret, a selection, inlays and highlighters that follow the
 * text as it changes, and focus; one editor at a time has the focus.
 */
public class EditorImpl implements EditorEx {
    private static EditorImpl focusedEditor;
    private final Document document;
    private final Project project;
    private final CaretModel caretModel = new CaretModel(this);
    private final SelectionModel selectionModel = new SelectionModel(this);
    private final InlayModel inlayModel = new InlayModel(this);
    private final MarkupModel markupModel = new MarkupModel();
    private final ScrollingModel scrollingModel = new ScrollingModel(this);
    private final EditorSettings settings = new EditorSettings();
    private final JComponent contentComponent = new JPanel();
    private final List<FocusChangeListener> focusListeners = new CopyOnWriteArrayList<>();

    public EditorImpl(Document document, Project project) {
        this.document = document;
        this.project = project;
        document.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(DocumentEvent event) {
                int offset = event.getOffset();
                int oldLength = event.getOldFragment().length();
                int delta = event.getNewFragment().length() - oldLength;
                // Any edit drops the selection in this stub, while the platform's editor keeps the
                // selection and moves it with the text.
                selectionModel.removeSelection();
                inlayModel.shift(offset, oldLength, delta);
                markupModel.shift(offset, oldLength, delta);
                caretModel.setOffset(shift(caretModel.getOffset(), offset, oldLength, delta));
            }
        });
    }

    /** Where an offset goes when oldLength chars at offset are replaced by oldLength + delta chars. */
    public static int shift(int position, int offset, int oldLength, int delta) {
        if (position <= offset) {
            return position;
        }
        return position >= offset + oldLength ? position + delta : offset;
    }

    public static EditorImpl getFocusedEditor() { return focusedEditor; }

    /** Gives this editor the focus: the editor that had it hears focusLost, this one focusGained. */
    public void focus() {
        EditorImpl previous = focusedEditor;
        if (previous == this) {
            return;
        }
        focusedEditor = this;
        if (previous != null) {
            for (FocusChangeListener listener : previous.focusListeners) {
                listener.focusLost(previous);
            }
        }
        for (FocusChangeListener listener : focusListeners) {
            listener.focusGained(this);
        }
    }

    @Override
    public void addFocusListener(FocusChangeListener listener) { focusListeners.add(listener); }

    @Override
    public Document getDocument() { return document; }

    @Override
    public Project getProject() { return project; }

    @Override
    public CaretModel getCaretModel() { return caretModel; }

    @Override
    public SelectionModel getSelectionModel() { return selectionModel; }

    @Override
    public InlayModel getInlayModel() { return inlayModel; }

    @Override
    public MarkupModel getMarkupModel() { return markupModel; }

    @Override
    public ScrollingModel getScrollingModel() { return scrollingModel; }

    @Override
    public EditorSettings getSettings() { return settings; }

    @Override
    public EditorColorsScheme getColorsScheme() { return EditorColorsManager.getInstance().getGlobalScheme(); }

    @Override
    public JComponent getContentComponent() { return contentComponent; }

    /**
     * Fixed sizes in this stub (line height 17, ascent 13, 8 pixels a column), while the platform
     * measures them from the editor font and counts tabs, inlays and soft wraps.
     */
    @Override
    public int getLineHeight() { return 17; }

    @Override
    public int getAscent() { return 13; }

    @Override
    public Point logicalPositionToXY(LogicalPosition position) {
        return new Point(position.column * 8, position.line * getLineHeight());
    }
}
