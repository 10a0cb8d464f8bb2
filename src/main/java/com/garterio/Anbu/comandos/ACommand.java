/*
 * Handles the administrative command. It first checks the "anbu.gm" permission, then dispatches on
 * the first argument. "reload" reloads the plugin configuration, and "propiedades" prints the
 * known property names with their accepted values. Any other first argument is taken as a user
 * name and looked up in the Almacen singleton. On that Jugador, "get" reads a property and "set"
 * writes one. Only 1 to 4 arguments are accepted; any other count, or an unknown subcommand,
 * prints usage lines.
 */
package com.garterio.Anbu.comandos;

import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.utilidades.Permisos;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ACommand implements CommandExecutor {

	/**
	 * Kept only so that "reload" can call reloadConfig on the owning plugin.
	 */
	private AnbuPlugin plugin;
	
	public ACommand(AnbuPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command comando,
			String etiqueta, String[] parametros) {
		
		// Comprobamos que tiene permiso
		if(!Permisos.tiene(sender, "anbu.gm")) {
				sender.sendMessage(ChatColor.RED+"No tienes permisos administrativos.");
			return true;
		}
		
		// The longest valid form, "/a user set prop value", has exactly 4 arguments, so 0 or 5+
		// are rejected here with the full usage list.
		if(parametros.length == 0 || parametros.length >= 5) {
			sender.sendMessage(ChatColor.RED+"Uso: /a propiedades");
			sender.sendMessage(ChatColor.RED+"Uso: /a reload");
			sender.sendMessage(ChatColor.RED+"Uso: /a [usuario]");
			sender.sendMessage(ChatColor.RED+"Uso: /a [usuario] get [propiedad]");
			sender.sendMessage(ChatColor.RED+"Uso: /a [usuario] set [propiedad] [valor]");

			return true;
		}
		
		
		// Keywords are checked before the user lookup, so a player named "reload" or "propiedades"
		// can never be targeted by the user forms.
		if("reload".equals(parametros[0])) {
			plugin.reloadConfig();
			sender.sendMessage(ChatColor.RED+"[Anbu] §bConfiguración recargada correctamente.");
			
			return true;
		} else if("propiedades".equals(parametros[0])) {
			sender.sendMessage(ChatColor.RED+"Propiedad §7| §aValor");
			sender.sendMessage(ChatColor.RED+"ModoEnvio "+ChatColor.GREEN+"[Publico|Privado|Comercio|Party|Clan|Ally]");
			sender.sendMessage(ChatColor.RED+"Forzado "+ChatColor.GREEN+"[publico|privado|comercio]");
			sender.sendMessage(ChatColor.RED+"Deshabilitado "+ChatColor.GREEN+"[todo|entradas|salidas|muertes]");
			sender.sendMessage(ChatColor.RED+"[Publico|Privado|Comercio] "+ChatColor.GREEN+"[s|n]");

			return true;
		}
	
		Jugador j = Almacen.getInstancia().getJugador(parametros[0]);
		
		// A null result means the name is not in the store, which is reported to the sender as not
		// connected.
		if(j == null) {
			sender.sendMessage(ChatColor.RED+"El usuario "+parametros[0]+" no se encuentra conectado.");

			return true;
		}
		
		// The length > 1 guard avoids indexing parametros[1] for the bare "/a Steve" form; that
		// form falls through to the final else and prints usage.
		if(parametros.length > 1 && "get".equals(parametros[1])) {
			if(parametros.length != 3) {
				sender.sendMessage(ChatColor.RED+"Uso: /a [usuario] get [propiedad] [valor]");

				return true;
			}
			
			String propiedad = j.getPropiedad(parametros[2]);

			// A missing property is shown as the literal text NULL instead of failing.
			if(propiedad == null) {
				sender.sendMessage(ChatColor.RED+"[ANBU] Propiedad: §f"+parametros[2]+" §c| Valor: §fNULL");
			} else {
				sender.sendMessage(ChatColor.RED+"[ANBU] Propiedad: §f"+parametros[2]+" §c| Valor: §f"+propiedad);
			}
			
			return true;
		} else if(parametros.length > 1 && "set".equals(parametros[1])) {
			if(parametros.length != 4) {
				sender.sendMessage(ChatColor.RED+"Uso: /a [usuario] set [propiedad] [valor]");
	
				return true;
			}
			
			// The value is a single token, since a multi-word value would push the argument count
			// past 4 and be rejected at the top.
			j.setPropiedad(parametros[2], parametros[3]);
			sender.sendMessage(ChatColor.GREEN+"El usuario §f"+parametros[0]+" §aahora tiene la propiedad §f"+parametros[2]+" §acon el valor §f"+parametros[3]+"§a.");
			return true;
		} else {
			sender.sendMessage(ChatColor.RED+"Uso: /a [usuario] get [propiedad]");
			sender.sendMessage(ChatColor.RED+"Uso: /a [usuario] set [propiedad] [valor]");
			// Returning false makes Bukkit also show the command's registered usage text.
			return false;
		}

	}

}
