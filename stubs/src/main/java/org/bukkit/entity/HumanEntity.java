// Stand-in for Bukkit's HumanEntity (no registry serves Bukkit).
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
