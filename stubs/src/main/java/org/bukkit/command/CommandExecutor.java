// Stand-in for Bukkit's CommandExecutor (no registry serves Bukkit).
package org.bukkit.command;

public interface CommandExecutor {
    /** Returns false when the command was used wrongly, so that its usage is shown. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
