/*
 * Answers permission checks through PermissionsEx and keeps each player's VIP group in the
 * permission plugin in line with the stored Jugador. setPermisos makes two date checks against the
 * current time that cannot both pass, so one call either grants a group or removes one, never
 * both.
 */
package com.garterio.Anbu.utilidades;

import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Jugador;

import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Permisos {

	private static final Logger log = Logger.getLogger("Minecraft");

	public static boolean tiene(CommandSender sender, String permiso) {
		// Any sender that is not a Player, such as the console, passes every check.
		if (!(sender instanceof Player)) {
			return true;
		}

		if (sender.isOp()) {
			return true;
		}

		if (PermissionsEx.getUser((Player)sender).has(permiso)) {
			return true;
		}

		return false;
	}
	
	public static boolean tiene(Player p, String permiso) {
		if (p.isOp()) {
			return true;
		}

		if (PermissionsEx.getUser(p).has(permiso)) {
			return true;
		}

		return false;
	}
	
	public static void setPermisos(Jugador jugador) {
		//Quitamos y ponemos permisos VIP a los usuarios.
		Date today = new Date();

		// Ponemos grupo en vez del default
		if (jugador.getGrupo() >= 1 && jugador.getGrupo() <= 99  && jugador.getGrupoFin() != null && jugador.getGrupoFin().compareTo(new java.sql.Date(today.getTime())) >= 0 ) {
			for (World world : Bukkit.getWorlds()) {
				if (!AnbuPlugin.permission.playerInGroup(world, jugador.getUsuario(), "vip" + jugador.getGrupo())) {
					log.info("[Anbu] Nuevo VIP cambiando grupo del jugador " + jugador.getUsuario() + " a " + "vip" + jugador.getGrupo() + " en el mundo " + world.getName());
					AnbuPlugin.permission.playerAddGroup(world, jugador.getUsuario(), "vip" + jugador.getGrupo());
				}
			}
		}

		// Dejamos grupo default por defecto
		if (jugador.getGrupoActual() >= 1 && jugador.getGrupoActual() <= 99 && (jugador.getGrupoFin() == null || jugador.getGrupoFin().compareTo(new java.sql.Date(today.getTime())) < 0)) {
			for (World world : Bukkit.getWorlds()) {
				if (AnbuPlugin.permission.playerInGroup(world, jugador.getUsuario(), "vip" + jugador.getGrupoActual())) {
					log.info("[Anbu] VIP Caducado quitando al jugador " + jugador.getUsuario() + " el grupo " + "vip" + jugador.getGrupoActual() + " en el mundo " + world.getName());
					AnbuPlugin.permission.playerRemoveGroup(world, jugador.getUsuario(), "vip" + jugador.getGrupoActual());
				}
			}
		}
	}
}
