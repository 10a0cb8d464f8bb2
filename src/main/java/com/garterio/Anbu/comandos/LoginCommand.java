/*
 * Handles the login command by deferring password verification to a LoginTask run on the server
 * thread. Non-player senders are silently ignored. Players who are already authenticated are
 * refused, and a missing password triggers a prompt with an example. Only the first argument is
 * used as the password; any further words are dropped.
 */
package com.garterio.Anbu.comandos;

import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.task.LoginTask;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {
	
	/**
	 * The plugin is the owner the scheduler needs when registering the task.
	 */
	private AnbuPlugin plugin;

	public LoginCommand(AnbuPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command comando,
			String etiqueta, String[] parametros) {

		if(!(sender instanceof Player)) {
			// No es jugador.
			
			return true;
		}
		
		Player usuario = (Player) sender;
		if(Almacen.getInstancia().isAutentificado(usuario)) {
			sender.sendMessage(ChatColor.RED+"Usted ya esta logueado.");
			
			return true;
		}
		
		if(parametros.length == 0) {
			sender.sendMessage(ChatColor.GREEN+"Introduce la contraseña para jugar: /login contraseña");
			sender.sendMessage(ChatColor.GREEN+"Ejemplo: /login 1234");

			return true;
		}
	
		LoginTask loginTask = new LoginTask(sender.getName(), parametros[0]);
		// A delay of 0L runs the task synchronously on a later server tick, so this method returns
		// before the password is checked inside LoginTask.
		sender.getServer().getScheduler().scheduleSyncDelayedTask(plugin, loginTask, 0L);

		return true;
	}

}
