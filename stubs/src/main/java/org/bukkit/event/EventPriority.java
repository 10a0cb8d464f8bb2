// Stand-in for Bukkit's EventPriority (no registry serves Bukkit): handlers run from LOWEST to
// MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
