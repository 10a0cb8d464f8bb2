// Stand-in for the Residence plugin (no registry serves Residence): the plugin and its residences,
// boxes in the world with flags per player; the server makes a new one at each start.
package com.bekvon.bukkit.residence;

import com.bekvon.bukkit.residence.protection.ResidenceManager;

import org.bukkit.plugin.java.JavaPlugin;

public class Residence extends JavaPlugin {
    private static ResidenceManager manager;

    public Residence() {
        manager = new ResidenceManager();
    }

    public static ResidenceManager getResidenceManager() {
        return manager;
    }
}
