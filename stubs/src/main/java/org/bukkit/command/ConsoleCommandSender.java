// Stand-in for Bukkit's ConsoleCommandSender (no registry serves Bukkit).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
