// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One Document per file, read from disk when first asked for. */
public class FileDocumentManager {
    private static final FileDocumentManager instance = new FileDocumentManager();
    private final Map<VirtualFile, Document> documents = new LinkedHashMap<>();
    private final Map<Document, VirtualFile> files = new IdentityHashMap<>();

    public static FileDocumentManager getInstance() { return instance; }

    public synchronized Document getDocument(VirtualFile file) {
        Document document = documents.get(file);
        if (document == null && !file.isDirectory()) {
            String text;
            try {
                text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
            } catch (IOException e) {
                return null;
            }
            document = new DocumentImpl(text);
            documents.put(file, document);
            files.put(document, file);
        }
        return document;
    }

    public synchronized VirtualFile getFile(Document document) {
        return files.get(document);
    }

    /** Writes every loaded document back to its file. */
    public synchronized void saveAllDocuments() {
        documents.forEach((file, document) -> {
            try {
                file.setBinaryContent(document.getText().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.err.println("Cannot save " + file + ": " + e);
            }
        });
    }
}
