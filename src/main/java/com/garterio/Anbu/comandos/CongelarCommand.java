/*
 * Freezes or unfreezes an online player by changing the congelado flag on the player's Jugador
 * entry, and requires the "anbu.congelar" permission. With a second argument, "0" unfreezes and
 * any other value freezes. Without one, the current state is flipped. Both the target, resolved
 * through Bukkit by the Jugador's user name, and the sender are told the result.
 */
package com.garterio.Anbu.comandos;

import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.utilidades.Permisos;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CongelarCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command comando,
			String etiqueta, String[] parametros) {
		if(!Permisos.tiene(sender, "anbu.congelar")) {
			sender.sendMessage(ChatColor.RED+"No tienes permisos para usar este comando");
			return true;
		}
		if(parametros.length==0){
			sender.sendMessage(ChatColor.RED+"Parametros insuficientes");
			// Returning false lets Bukkit print the command's registered usage.
			return false;
		}
		Jugador p=Almacen.getInstancia().getJugador(parametros[0]);
		if(p==null)
		{
			sender.sendMessage(ChatColor.RED+"El usuario "+parametros[0]+" no se encuentra conectado.");
			return true;
		}
		
		
		if(parametros.length>1)
		{
			Player pl=Bukkit.getPlayer(p.getUsuario());
			// Only the exact string "0" unfreezes; for example "1", "no" or "off" all freeze.
			if(parametros[1].equals("0"))
			{
				pl.sendMessage("Ya no estas congelado");
				sender.sendMessage(p.getUsuario()+" ya no esta congelado");
				p.setCongelado(false);
			}
			else
			{
				pl.sendMessage("Estas congelado");
				sender.sendMessage(p.getUsuario()+" esta congelado");
				p.setCongelado(true);
			}
			return true;
		}

		
		
		// No explicit state was given, so the flag is toggled; the golden messages differ only in
		// colour from the explicit branch.
		Player pl=Bukkit.getPlayer(p.getUsuario());
		if(p.getCongelado())
		{
			pl.sendMessage(ChatColor.GOLD+"Ya no estas congelado");
			sender.sendMessage(ChatColor.GOLD+p.getUsuario()+" ya no esta congelado");			
			p.setCongelado(false);
		}
		else
		{
			p.setCongelado(true);
			pl.sendMessage(ChatColor.GOLD+"Estas congelado");
			sender.sendMessage(ChatColor.GOLD+p.getUsuario()+" esta congelado");
		}
		return true;
	}

}
