// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocalFileSystem {
    private static final LocalFileSystem instance = new LocalFileSystem();
    private final Map<String, VirtualFile> files = new HashMap<>();

    public static LocalFileSystem getInstance() { return instance; }

    public synchronized VirtualFile findFileByIoFile(File ioFile) {
        if (ioFile == null || !ioFile.exists()) {
            return null;
        }
        File canonical;
        try {
            canonical = ioFile.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
        return files.computeIfAbsent(canonical.getPath(), p -> new VirtualFile(canonical));
    }

    public VirtualFile findFileByPath(String path) { return findFileByIoFile(new File(path)); }

    public VirtualFile refreshAndFindFileByIoFile(File ioFile) { return findFileByIoFile(ioFile); }
}
