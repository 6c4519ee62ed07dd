// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
    private static final VirtualFileManager instance = new VirtualFileManager();

    public static VirtualFileManager getInstance() { return instance; }

    /** Only file:// URLs are known. */
    public VirtualFile findFileByUrl(String url) {
        if (!url.startsWith("file://")) {
            return null;
        }
        return LocalFileSystem.getInstance().findFileByPath(url.substring("file://".length()));
    }
}
