/*
 * Relays a help request from a player or the console to staff. It rejects an empty request, or one
 * whose first word is a placeholder from the usage text, then joins all the arguments into one
 * message. A console request is echoed back and sent to online players with "anbu.staff", with no
 * sound. A player request goes to the console and to online players with "anbu.helpop", who also
 * hear a sound; the sender is warned if nobody received it.
 */
package com.garterio.Anbu.comandos;

import com.garterio.Anbu.utilidades.Permisos;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class HelpopCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command comando,
			String etiqueta, String[] parametros) {
		
		if(parametros.length == 0) {
			sender.sendMessage("§cUso: /helpop [mensaje de ayuda/duda/problema]");
			
			return true;
		}
		
		// These four checks compare only the first word and ignore case, so "/helpop Duda tengo un
		// problema" is rejected while "/helpop tengo una duda" is sent.
		if("msg".equalsIgnoreCase(parametros[0])) {
			sender.sendMessage("§cNo pongas como duda o problema 'msg'.");
			sender.sendMessage("§cUso: /helpop [mensaje de ayuda/duda/problema]");
			
			return true;
		}
		
		if("ayuda".equalsIgnoreCase(parametros[0])) {
			sender.sendMessage("§cNo pongas como duda o problema 'ayuda'.");
			sender.sendMessage("§cUso: /helpop [mensaje de ayuda/duda/problema]");
			
			return true;
		}
		
		if("problema".equalsIgnoreCase(parametros[0])) {
			sender.sendMessage("§cNo pongas como duda o problema 'problema'.");
			sender.sendMessage("§cUso: /helpop [mensaje de ayuda/duda/problema]");
			
			return true;
		}
		
		if("duda".equalsIgnoreCase(parametros[0])) {
			sender.sendMessage("§cNo pongas como duda o problema 'duda'.");
			sender.sendMessage("§cUso: /helpop [mensaje de ayuda/duda/problema]");
			
			return true;
		}
		
		StringBuilder chatMessage = new StringBuilder();
		for (int x = 0; x < parametros.length; x++) {
			chatMessage.append(parametros[x]).append(" ");
		}
		
		// Any sender that is not a Player, not only the console, is labelled "Consola" here.
		String usuario = (sender instanceof Player) ? ((Player) sender).getDisplayName() : "Consola" ;
		
		// Si el remitente es la consola, solo notificaremos a los miembros del staff.
		if(sender instanceof ConsoleCommandSender) {
			
			sender.sendMessage("§4[HELPOP] §6"+usuario+"§6: §d"+chatMessage.toString());
			
			for (Player jugador : Bukkit.getOnlinePlayers()) {
				if(Permisos.tiene(jugador, "anbu.staff")) {
					jugador.sendMessage("§4[HELPOP] §6"+usuario+"§6: §d"+chatMessage.toString());

				}
			}
			
			return true;
		}
		
		ConsoleCommandSender c = Bukkit.getServer().getConsoleSender();
		c.sendMessage("§4[HELPOP] §6"+usuario+"§6: §d"+chatMessage.toString());
		
		// Counts recipients; the sender is counted too if they hold "anbu.helpop" themselves.
		int hay = 0;

		for (Player jugador : Bukkit.getOnlinePlayers()) {
			if(Permisos.tiene(jugador, "anbu.helpop")) {
				hay++;
				jugador.sendMessage("§4[HELPOP] §6"+usuario+"§6: §d"+chatMessage.toString());
				// Pitch 0F is the lowest playback pitch.
				jugador.playSound(jugador.getLocation(), Sound.ENDERDRAGON_HIT, 1F, 0F);
			}
		}
		
		sender.sendMessage("§aMensaje enviado: §f"+chatMessage.toString());
		if(hay==0) {
			sender.sendMessage("§cNo hay ningún GM Online. Use preferiblemente el foro para soporte.");
		}

		return true;
	}

}
