/*
 * Sends a private message from one player to another. It needs a recipient name plus at least one
 * word, and non-player senders are dropped after that check. Messages to oneself get a joke reply.
 * A recipient that is absent, or hidden from the sender, is reported as not found. Each side
 * receives its own formatted copy with the other's display name.
 */
package com.garterio.Anbu.comandos;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TellCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command comando,
			String etiqueta, String[] parametros) {
		
		// Zero or one argument means either the recipient or the message text is missing.
		if(parametros.length <= 1) {
			sender.sendMessage("§cUso: /tell [jugador] [mensaje]");
			return true;
		}
		
		// Comprobamos que el que envia el Command sea un jugador.
		if(!(sender instanceof Player)) {
			return true;
		}
		
		Player jugadorA = (Player) sender;
		Player jugadorB = Bukkit.getPlayer(parametros[0]);
		
		// Names are compared to catch a player messaging themselves, before any message is built.
		if(jugadorB != null && jugadorA.getName().equals(jugadorB.getName())) {
			jugadorA.sendMessage("§6¿Forever Alone?");
			return true;
		}
		
		StringBuilder chatMessage = new StringBuilder();
		// Starts at 1 to skip the recipient name, and leaves a trailing space after the last word.
		for (int x = 1; x < parametros.length; x++) {
			chatMessage.append(parametros[x]).append(" ");
		}
		
		// The canSee check makes players hidden from the sender indistinguishable from offline
		// ones.
		if(jugadorB == null || !jugadorA.canSee(jugadorB)) {
			jugadorA.sendMessage("§cError: Jugador no encontrado.");
			return true;
		}
		
		jugadorB.sendMessage("§6["+jugadorA.getDisplayName()+" §6-> yo] §f"+chatMessage);
		jugadorA.sendMessage("§6[yo -> "+jugadorB.getDisplayName()+"§6] §f"+chatMessage);

		return true;
	}

}
