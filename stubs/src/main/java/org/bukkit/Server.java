// Stand-in for Bukkit's Server interface (no registry serves Bukkit); standin.StandInServer
// implements it.
package org.bukkit;

import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    /** Asks the server to stop once the work in hand is done. */
    void shutdown();

    boolean getOnlineMode();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    Player[] getOnlinePlayers();

    int getMaxPlayers();

    List<World> getWorlds();
}
