// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public class IdeaPluginDescriptor {
    private final PluginId pluginId;
    private final boolean enabled;

    public IdeaPluginDescriptor(PluginId pluginId, boolean enabled) {
        this.pluginId = pluginId;
        this.enabled = enabled;
    }

    public PluginId getPluginId() { return pluginId; }

    public boolean isEnabled() { return enabled; }
}
