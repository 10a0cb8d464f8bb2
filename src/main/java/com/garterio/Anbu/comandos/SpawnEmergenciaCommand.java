package com.garterio.Anbu.comandos;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;
import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Limbo;
import com.garterio.Anbu.almacen.LimboJugador;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lets a player who has not logged in yet replace the location they will appear at after login
 * with their current position.
 */
public class SpawnEmergenciaCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command comando,
			String etiqueta, String[] parametros) {
		
		if(!(sender instanceof Player)) {
			// No es un jugador.	
			return true;
		}
		
		Player usuario = (Player) sender;
		if(Almacen.getInstancia().isAutentificado(usuario)) {
			// El jugador ya se ha auntentificado, por lo que ya no podemos cambiarle el punto de spawn.
			sender.sendMessage(ChatColor.RED+"Ya te has logueado. El SpawnEmergencia solo funciona si el usuario aún no está logueado.");
			return true;
		}
		
		LimboJugador j = Limbo.getInstancia().getLimboJugador(usuario.getName());
		
		// Without a loaded LimboJugador there is nothing to change, and the command returns with
		// no message.
		if(j == null) {
			// No se ha cargado el LimboJugador.
			return true;
		}
		
		// The Residence check runs only when that integration is enabled.
		if(AnbuPlugin.residence) {
			// Comprobamos que no intentan cambiarle la posición en una residence de un Staff.
			ClaimedResidence res = Residence.getResidenceManager().getByLoc(j.getLoc());
			if(res != null) {
				ResidencePermissions perms = res.getPermissions();
				// The "cmd" flag is tested at the stored location, defaulting to false. A player
				// lacking it there stays bound to that residence.
				if(!perms.playerHas(j.getUsuario(), "cmd", false)) {
					// No puede abandonar la res sin permisos.
					
					sender.sendMessage(ChatColor.RED+"Lo sentimos, pero no puedes abandonar una res de un Staff.");
					return true;
				}
			}
		}

		// The new point is the player's current position before login.
		j.setLoc(usuario.getLocation());
		sender.sendMessage(ChatColor.GREEN+"Has forzado el punto de aparición después de loguearse en el Spawn.");
		
		return true;
	}

}
