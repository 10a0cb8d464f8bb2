// Stand-in for Bukkit's Plugin (no registry serves Bukkit).
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    FileConfiguration getConfig();

    void saveConfig();

    boolean isEnabled();

    Server getServer();
}
