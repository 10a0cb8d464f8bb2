// Stand-in for Bukkit's JavaPlugin (no registry serves Bukkit): the base of a plugin's main class,
// with its data folder, its config.yml and the commands of its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private static final Logger log = Logger.getLogger("Minecraft");
    private Server server;
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands = Collections.emptyMap();
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server once, before the plugin is enabled. */
    public final void init(Server server, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Bukkit's setEnabled is protected and leaves the "Enabling" log line to the plugin loader;
     * here it is public and logs itself.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            log.info("[" + name + "] " + (enabled ? "Enabling" : "Disabling"));
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        getConfig().save();
    }

    public void reloadConfig() {
        getConfig().load();
    }

    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
