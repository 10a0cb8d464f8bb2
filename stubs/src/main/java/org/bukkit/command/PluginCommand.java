// Stand-in for Bukkit's PluginCommand (no registry serves Bukkit): a command that a plugin declares
// in its plugin.yml, run by the executor the plugin sets.
package org.bukkit.command;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; with none, or when it returns false, the sender is shown the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && executor.onCommand(sender, this, label, args)) {
            return true;
        }
        if (!usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return false;
    }
}
