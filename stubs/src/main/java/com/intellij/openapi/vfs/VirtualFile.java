// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A file or folder on the real file system; LocalFileSystem keeps one instance per path. */
public class VirtualFile {
    private final File file;

    VirtualFile(File file) { this.file = file; }

    public String getPath() { return file.getPath().replace(File.separatorChar, '/'); }

    public String getName() { return file.getName(); }

    public String getUrl() { return "file://" + getPath(); }

    public boolean isDirectory() { return file.isDirectory(); }

    public VirtualFile findChild(String name) { return LocalFileSystem.getInstance().findFileByIoFile(new File(file, name)); }

    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.createNewFile() && !child.isFile()) {
            throw new IOException("Cannot create " + child);
        }
        return LocalFileSystem.getInstance().findFileByIoFile(child);
    }

    public void setBinaryContent(byte[] content) throws IOException {
        Files.write(file.toPath(), content);
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public void refresh(boolean asynchronous, boolean recursive) {
    }

    @Override
    public String toString() { return getUrl(); }
}
