package com.garterio.Anbu.comandos;

import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.utilidades.Permisos;

import java.util.GregorianCalendar;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /pvp on|off|estado [usuario]: changes or queries a player's pvp state, checking
 * permissions for each action.
 */
public class PvpCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command comando, String etiqueta, String[] parametros) {

		if(!(sender instanceof Player)) {
			// No es jugador.

			return true;
		}

		// Comprobamos que posee argumentos.
		if(parametros == null || parametros.length == 0 || parametros.length >= 3) {
			sender.sendMessage(ChatColor.RED+"Uso: /pvp [on|off|estado] [usuario]");

			return true;
		}

		// Comprobamos si el primer argumento es on ó off.
		if(parametros[0].equalsIgnoreCase("on") || parametros[0].equalsIgnoreCase("off")) {
			// El comando es ON u OFF, vamos a comprobar si tiene el permiso necesario.

			if(!Permisos.tiene(sender, "anbu.pvp.change")) {
				sender.sendMessage(ChatColor.RED+"No tienes permisos para cambiar el estado del pvp.");

				return true;
			}

			// Preparamos los values.
			boolean on = parametros[0].equalsIgnoreCase("on");
			String usuario;
			boolean otroUsuario;

			// Without anbu.pvp.change.otros, a second argument is ignored and the sender's own pvp
			// is changed.
			if(parametros.length == 2 && Permisos.tiene(sender, "anbu.pvp.change.otros")) {
				// El usuario configurar el pvp de otra persona
				otroUsuario = true;
				usuario = parametros[1];
			} else {
				// El usuario solo configurar su propio pvp.
				otroUsuario = false;
				usuario = sender.getName();
			}

			if(!otroUsuario) {
				// The cooldown applies only to self-changes: 180000 ms, which is 3 minutes after
				// getUltimoPVP. Example: 60 s after the last change, 120 s remain.
				long horaActual = new GregorianCalendar().getTime().getTime();
				long horaAnterior = (Almacen.getInstancia().getJugador(usuario).getUltimoPVP()+180000L);

				if(horaAnterior > horaActual) {
					// Tiene que esperar algunos minutos para cambiar el pvp.
					long segundosFaltantes = (horaAnterior-horaActual)/1000;
					sender.sendMessage(ChatColor.RED+"No puedes cambiar el pvp en "+segundosFaltantes+" segundos.");

					return true;
				}
			}

			// The change is applied only when the target is authenticated.
			if(Almacen.getInstancia().isAutentificado(Bukkit.getPlayer(usuario))) {
				// Cambiamos el pvp del jugador.
				Almacen.getInstancia().getJugador(usuario).setPVP(on);
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cEl usuario &f"+usuario+" &cno esta logueado."));
				return true;
			}

			if(!otroUsuario) {
				// No tiene el permiso "anbu.pvp.change.otros" y esta cambiando SU configuración.
				if(on) {
					// Cambia el pvp a on.
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eTe has &aactivado &eel pvp&e."));

				} else {
					// Cambia el pvp a off.
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eTe has &cdesactivado &eel pvp&e."));
				}
			} else {
				if(on) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eSe ha &aactivado &eel pvp del usuario &f"+usuario+"&e."));
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eSe ha &cdesactivado &eel pvp del usuario &f"+usuario+"&e."));
				}
			}

			return true;
		} else if(parametros[0].equalsIgnoreCase("estado")) {
			// Comprobamos que porta el permiso necesario para ver el estado del pvp.
			if(!Permisos.tiene(sender, "anbu.pvp.estado")) {
				sender.sendMessage(ChatColor.RED+"No tienes permisos para saber el estado del pvp.");

				return true;
			}

			String usuario;
			boolean otroUsuario;
			// Without anbu.pvp.estado.otros, a second argument is ignored and the sender's own
			// state is reported.
			if(parametros.length == 2 && Permisos.tiene(sender, "anbu.pvp.estado.otros")) {
				// El usuario consulta el pvp de otra persona
				otroUsuario = true;
				usuario = parametros[1];
			} else {
				// El usuario solo consulta su propio pvp.
				otroUsuario = false;
				usuario = sender.getName();
			}

			boolean estado = false;

			if(Almacen.getInstancia().isAutentificado(Bukkit.getPlayer(usuario))) {
				estado = Almacen.getInstancia().getJugador(usuario).getPVP();

				String transformado = ((estado) ? "&aactivado" : "&cdesactivado");

				if(!otroUsuario) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eTienes el pvp "+transformado+"&e."));

					return true;
				}

				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eEl usuario &f"+usuario+" &etiene el pvp "+transformado+"&e."));
				return true;
			}

			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cEl usuario &f"+usuario+" &cno esta logueado."));

			return true;
		}

		// Any first argument other than on, off or estado returns false, so Bukkit prints the
		// usage.
		return false;
	}

}
