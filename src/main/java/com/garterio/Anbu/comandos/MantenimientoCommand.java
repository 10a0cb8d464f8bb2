/*
 * Toggles maintenance mode, stored as the "Anbu.mantenimiento.activo" flag in the plugin
 * configuration. Any arguments first replace "Anbu.mantenimiento.msg", even when the toggle
 * switches maintenance off. The new state is broadcast to everyone and the configuration is saved.
 */
package com.garterio.Anbu.comandos;

import com.garterio.Anbu.utilidades.Permisos;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class MantenimientoCommand implements CommandExecutor {

	private Plugin plugin;

	public MantenimientoCommand(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command comando,	String etiqueta, String[] parametros) {

		if (!Permisos.tiene(sender, "anbu.mantenimiento.cambiar")) {
			sender.sendMessage(ChatColor.RED + "No tienes permisos para usar este comando");
			return true;

		}

		if (parametros.length > 0) {

			// The words are joined with single spaces and no trailing space, so "/mantenimiento
			// vuelvo en breve" stores "vuelvo en breve".
			String texto = parametros[0];
			for (int i = 1; i < parametros.length; i++) {

				texto += " " + parametros[i];
			}
			plugin.getConfig().set("Anbu.mantenimiento.msg", texto);

		}
		// getBoolean yields false for a missing key, so the first use on a fresh config turns
		// maintenance on.
		if (plugin.getConfig().getBoolean("Anbu.mantenimiento.activo")) {
			plugin.getConfig().set("Anbu.mantenimiento.activo", false);
			Bukkit.broadcastMessage(ChatColor.GREEN	+ "El servidor ya no esta modo mantenimiento");

		} else {

			Bukkit.broadcastMessage(ChatColor.GREEN	+ "El servidor esta en modo mantenimiento");
			plugin.getConfig().set("Anbu.mantenimiento.activo", true);

		}
		// Writes the changed keys to the config file so the state and message persist across
		// restarts.
		plugin.saveConfig();

		return true;

	}

}
