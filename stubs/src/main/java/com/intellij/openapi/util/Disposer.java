// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** A parent/child tree: disposing a parent disposes its children first, newest first. */
public final class Disposer {
    private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();

    private Disposer() {}

    public static synchronized void register(Disposable parent, Disposable child) {
        children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
        parents.put(child, parent);
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> kids;
        synchronized (Disposer.class) {
            kids = children.remove(disposable);
        }
        if (kids != null) {
            for (int i = kids.size() - 1; i >= 0; i--) {
                dispose(kids.get(i));
            }
        }
        disposable.dispose();
        synchronized (Disposer.class) {
            Disposable parent = parents.remove(disposable);
            if (parent != null && children.containsKey(parent)) {
                children.get(parent).remove(disposable);
            }
        }
    }
}
