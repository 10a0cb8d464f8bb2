// Stand-in for Bukkit's Material (no registry serves Bukkit): a few materials to hold and wear.
package org.bukkit;

public enum Material {
    STONE, TNT, DIAMOND, IRON_HELMET
}
