// Stand-in for Bukkit's Projectile (no registry serves Bukkit): an arrow and who shot it.
package org.bukkit.entity;

public interface Projectile extends Entity {
    Entity getShooter();
}
