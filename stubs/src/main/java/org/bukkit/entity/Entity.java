// Stand-in for Bukkit's Entity (no registry serves Bukkit): anything in the world that can hit or
// be hit.
package org.bukkit.entity;

public interface Entity {
}
