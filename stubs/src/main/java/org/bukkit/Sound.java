// Stand-in for Bukkit's Sound (no registry serves Bukkit).
package org.bukkit;

public enum Sound {
    ENDERDRAGON_HIT
}
