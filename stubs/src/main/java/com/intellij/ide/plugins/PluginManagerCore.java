// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import java.util.HashMap;
import java.util.Map;

/** Knows the plug-ins the IDE was started with. */
public final class PluginManagerCore {
    private static final Map<PluginId, IdeaPluginDescriptor> plugins = new HashMap<>();

    private PluginManagerCore() {}

    public static synchronized void addPlugin(IdeaPluginDescriptor descriptor) {
        plugins.put(descriptor.getPluginId(), descriptor);
    }

    public static synchronized IdeaPluginDescriptor getPlugin(PluginId id) {
        return plugins.get(id);
    }
}
