// Stand-in for Bukkit's Command (no registry serves Bukkit): what an executor is handed.
package org.bukkit.command;

public abstract class Command {
}
