// Stand-in for Bukkit's Bukkit class (no registry serves Bukkit): static access to the running
// stand-in server, with the members Anbu calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server running) {
        server = running;
    }

    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }

    /** The online player with this name, letter case ignored; null when there is none. */
    public static Player getPlayer(String name) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public static Player[] getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    /** Sends the message to every online player and to the console; returns how many players got it. */
    public static int broadcastMessage(String message) {
        Player[] players = server.getOnlinePlayers();
        for (Player player : players) {
            player.sendMessage(message);
        }
        server.getConsoleSender().sendMessage(message);
        return players.length;
    }
}
