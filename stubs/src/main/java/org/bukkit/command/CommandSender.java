// Stand-in for Bukkit's CommandSender (no registry serves Bukkit).
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    Server getServer();
}
