// Stand-in for Bukkit's Player (no registry serves Bukkit): a player of the stand-in server. What
// the player is sent, sounds, teleports and kicks go to the server's output, a line each.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

import standin.StandInServer;

public class Player implements HumanEntity, CommandSender {
    private final StandInServer server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> hidden = new HashSet<String>();
    private InetSocketAddress address;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean banned;

    public Player(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /** The address the player connects from, as an IP literal. */
    public void setAddress(String ip) {
        address = new InetSocketAddress(ip, 25565);
    }

    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    public void sendMessage(String message) {
        server.print(name, message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name, "sound " + sound);
    }

    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getPitch());
    }

    /** Moves the player without a teleport, as walking does. */
    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean teleport(Location to) {
        location = to;
        server.print(name, "teleported to " + to);
        return true;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean canSee(Player other) {
        return !hidden.contains(other.getName());
    }

    public void hidePlayer(Player other) {
        hidden.add(other.getName());
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    /** The stand-in server keeps no health, so its players never die. */
    public boolean isDead() {
        return false;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Server getServer() {
        return server;
    }
}
