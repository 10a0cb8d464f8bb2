/*
 * A Bukkit listener that gates players behind a /login step and a frozen ("congelado") flag, both
 * read through the Almacen singleton. At login it looks the name up in AnbuPlugin.database and
 * refuses unknown names, malformed names and duplicate names, and it can let anbu.lleno holders
 * past a full server. On join it schedules an AuthTask. In offline mode, a player not yet
 * authenticated also gets a TimeoutTask whose id is stored on their Limbo entry. Until
 * authenticated, chat and most commands are cancelled, and a missing, frozen or logged-out Jugador
 * is held in place and blocked from items, interaction and beds.
 */
package com.garterio.Anbu.listener;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.almacen.Limbo;
import com.garterio.Anbu.task.AuthTask;
import com.garterio.Anbu.task.TimeoutTask;
import com.garterio.Anbu.utilidades.Permisos;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class AnbuPlayerListener implements Listener{

	/**
	 * Supplies the config, scheduler and online player list for the handlers; set once by the
	 * constructor.
	 */
	private Plugin plugin;
	private static final Logger log = Logger.getLogger("Minecraft");

	public AnbuPlayerListener(Plugin plugin){
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerCommandPreprocess(
			PlayerCommandPreprocessEvent event) {
		// Events that are already cancelled are skipped, so a command another listener blocked is
		// neither re-checked nor messaged twice.
		if (event.isCancelled() || event.getPlayer() == null)
			return;
		Player player = event.getPlayer();

		// Commands reserved for anbu.gm holders, matched against the lowercased first word only.
		List<String> onlyGMcmd = Arrays.asList("/op", "/plugins", "/pl",
				"/ver", "/version", "/about", "/?", "/seed");

		// Teleport-like commands that non-GM players may only use where the Residence zone they
		// stand in allows "cmd".
		List<String> tpcmd = Arrays.asList("/ehome", "/esethome", "/espawn",
				"/etpa", "/etpahere", "/etpaccept", "/tpa", "/tpahere",
				"/tpaccept", "/spawn", "/clan", "/party",
				"/sethome", "/home", "/res",
				"/clan", "/dis", "/warp", "/back", "/warp", "/f", "/d");

		// The only messages accepted before authentication.
		List<String> permitidoMsg = Arrays.asList("/worldedit cui",
				"/spawnemergencia", "/login");

		String cmd = "";
		// cmd is the text before the first space, so "/Res tp casa" gives "/Res", then "/res"
		// after lowercasing; a message without spaces is taken whole.
		if (event.getMessage().contains(" ")) {
			cmd = event.getMessage().substring(0,
					event.getMessage().indexOf(" "));
		} else {
			cmd = event.getMessage();
		}
		cmd = cmd.toLowerCase();

		if (Almacen.getInstancia().isAutentificado(player)) {
			// Comandos de ayuda
			if (onlyGMcmd.contains(cmd) && !Permisos.tiene(player, "anbu.gm")) {
				event.getPlayer().sendMessage(
						ChatColor.RED + "Solo unos pocos elegidos pueden hacer esto");
				// The message is replaced as well as cancelled, so a later handler that ignores
				// cancellation reads a placeholder instead of the original command.
				event.setMessage("/ComandoBloqueadoAnbu");
				event.setCancelled(true);

			}
			else{
				// Congelado
				Jugador j = Almacen.getInstancia().getJugador(player.getName());
				// A frozen player has every command that is not GM-only blocked, teleports
				// included, before any zone check.
				if (j.getCongelado()
						) {

					event.getPlayer().sendMessage(
							ChatColor.RED
									+ "No puedes abandonar esta zona, estas congelado");
					event.setMessage("/ComandoBloqueadoAnbu");
					event.setCancelled(true);

				} else {
					// /tp residence
					if (tpcmd.contains(cmd) && !Permisos.tiene(player, "anbu.gm")) {
						// For /res only the "tp" and "unstuck" subcommands count as teleports:
						// "/res tp casa" splits to ["/res","tp","casa"] and goes on to the zone
						// check, "/res info" returns unchecked, and a bare "/res" skips this
						// filter.
						if (cmd.equalsIgnoreCase("/res") && event.getMessage().indexOf(" ") > 0) {

							String[] parametros = event.getMessage().split(" ");
							if (parametros.length < 2) return;
							if (!parametros[1].equalsIgnoreCase("tp") && !parametros[1].equalsIgnoreCase("unstuck")) return;
						}
						// The zone is found from the player's current location, so the flag of the
						// zone being left applies, not the destination's.
						ClaimedResidence res = Residence.getResidenceManager().getByLoc(player.getLocation());
						// Undefined Protection Zone (Wilderness)
						if (res == null)
							return;

						if (!res.getPermissions().playerHas(player.getName(),"cmd", true)) {
							player.sendMessage(ChatColor.RED + "Los comandos estan desactivados en esta zona.");
							event.setCancelled(true);
						}
					}

				}
			}
		} else {
			// Comandos de entrada al server
			String msg = event.getMessage().toLowerCase();
			// Both the whole lowercased message and its first word are checked, so "/login 1234"
			// passes through cmd and "/worldedit cui" only through the full message.
			if (permitidoMsg.contains(msg) || permitidoMsg.contains(cmd))
				return;

			player.sendMessage(ChatColor.GREEN
					+ "Introduce la contraseña para jugar: /login contraseña");
			player.sendMessage(ChatColor.GREEN + "Ejemplo: /login 1234");
			event.setMessage("/NoLogeadoAnbu");
			event.setCancelled(true);
		}
	}

	/**
	 * LOWEST runs before other chat handlers, so those that skip cancelled events never receive an
	 * unauthenticated player's text, which is also emptied.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		if (event.isCancelled() || event.getPlayer() == null)
			return;
		Player player = event.getPlayer();
		if (Almacen.getInstancia().isAutentificado(player)) {
			return;
		} else {
			player.sendMessage(ChatColor.RED
					+ "Por favor, identificate con: \"/login contraseña\"");
			event.setMessage("");
			event.setCancelled(true);
			return;
		}
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		if (event.isCancelled() || event.getPlayer() == null)
			return;
		Player player = event.getPlayer();
		Jugador jugador = Almacen.getInstancia().getJugador(player);
		// Only an existing, unfrozen, logged-in Jugador moves freely; a null Jugador falls through
		// and is held like a frozen one.
		if(jugador != null) if (!jugador.getCongelado() && jugador.isLogin())
		    return;
		// Players whose getAddress is null are not held.
		if (player.getAddress() == null)
			return;
		
		// Movimiento del jugador
		Location to = event.getTo();
		// Sending the player back to the from position with the target's pitch undoes the step but
		// still lets them look up and down; yaw is not copied, so turning sideways is undone too.
		Location posicion = event.getFrom();
		posicion.setPitch(to.getPitch()); // Dejar que pueda mover su cabeza
		event.setTo(posicion);
		
	}

	/**
	 * HIGHEST priority runs after most other login handlers, so the full-server override below can
	 * replace a full-server result that they leave.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerLogin(PlayerLoginEvent event) {

		if (event.getPlayer() == null)
			return;
		Player player = event.getPlayer();

		String nombre = player.getName();
		Jugador jugador = null;
		try {
			// A database failure refuses the login with a generic message and logs the full stack
			// trace at severe level.
			jugador = AnbuPlugin.database.getJugador(player.getName());
		} catch (Exception ex) {
			event.disallow(Result.KICK_OTHER,
					"Se ha producido un error, intentelo mas tarde.");
			log.info("[Anbu] onPlayerLogin Error: " + ex.getMessage());
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			log.severe(sw.toString());
			return;
		}

		// Comprobar si esta dado de alta
		if (jugador == null) {
			// A name with no database record is refused before any other check.
			String mensajeUsuario = "§cTu usuario no esta dado de alta.\n\n§bRegistrate o consigue una invitación en §nhttp://www.servidor.example";
			event.disallow(Result.KICK_OTHER, mensajeUsuario);
			return;
		}

		// Servidor lleno
		if (event.getResult() == PlayerLoginEvent.Result.KICK_FULL && Bukkit.getServer().getOnlinePlayers().length >= Bukkit.getServer().getMaxPlayers() && Bukkit.getServer().getOnlinePlayers().length < Bukkit.getServer().getMaxPlayers() + 10) {

			// The override applies only to a KICK_FULL result while the online count is from max
			// up to max+9; with 50 slots, counts 50 to 59 qualify and 60 keeps the kick.
			log.info(
					"[Anbu] Servidor lleno validando acceso al usuario "
							+ player.getName());

			// Players without anbu.lleno, or banned ones, keep the full-server kick; returning
			// here also skips the maintenance, name and duplicate checks.
			if (!Permisos.tiene(player, "anbu.lleno") || player.isBanned())
				return;

			// allow() clears the KICK_FULL result, but the checks below can still disallow.
			event.allow();
		}

		// Mantetimiento
		if (plugin.getConfig().getBoolean(
				"Anbu.mantenimiento.activo")) {
			// During maintenance only anbu.mantenimiento.entrar holders join, the configured
			// message is shown with & colour codes translated, and the name length and character
			// checks are skipped.
			if (!Permisos.tiene(player, "anbu.mantenimiento.entrar")) {
				event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor
						.translateAlternateColorCodes('&', plugin.getConfig()
								.getString("Anbu.mantenimiento.msg")));
				return;
			}
		} else {
			// Validaciones del usuario
			if (nombre.length() > 20 || nombre.length() < 2) {
				// Bounds are inclusive: names of 2 to 20 characters pass.
				event.disallow(
						Result.KICK_OTHER,
						"§cTu usuario tiene una longitud incorrecta. §bMaxLen: 20, MinLen: 2");
				return;
			}

			// The pattern must match the whole name, so a single character outside letters, digits
			// and underscore refuses it.
			if (!nombre.matches("[a-zA-Z0-9_]*")) {
				event.disallow(
						Result.KICK_OTHER,
						"§cTu usuario tiene caracteres no permitidos. §bPermitidos: a-z A-Z 0-9 _");
				return;
			}
		}

		// Usuario repetido
		for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
			// Exact, case-sensitive match against each online player; a second login under a name
			// already playing is refused rather than replacing the first.
			if (onlinePlayer.getName().equals(player.getName())) {
				event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
						"Un usuario con el mismo nick esta jugando actualmente");
				return;
			}
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){

		if (event.getPlayer() == null)
			return;

		// AuthTask is queued with zero delay for every join, before the authenticated and
		// online-mode checks, so it runs on a following tick in all cases.
		AuthTask at = new AuthTask(event.getPlayer());
		plugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(plugin, at, 0);

		Player player = event.getPlayer();

		// Jugador logeado
		if (Almacen.getInstancia().isAutentificado(player))
			return;

		// Usuario premium desactiva sistema
		if (Bukkit.getServer().getOnlineMode())
			return;

		TimeoutTask tt = new TimeoutTask(event.getPlayer());
		// The timeout fires after 1000 ticks, about 50 seconds at the normal 20 ticks per second.
		int timeoutTaskId = plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, tt, 1000L);

		// Jugador en la zona limbo
		Limbo.getInstancia().addLimboJugador(player);
		// The Limbo entry has to be added before its task id can be set on it.
		Limbo.getInstancia().getLimboJugador(player.getName()).setTimeoutTaskId(timeoutTaskId);

		// Mensaje para que se registre
		if (Bukkit.getOnlinePlayers().length >= AnbuPlugin.mensajeEntrada)
			event.setJoinMessage(null);

		// The login prompt is sent whether or not the join announcement was hidden by the
		// AnbuPlugin.mensajeEntrada threshold.
		player.sendMessage(ChatColor.GREEN
				+ "Intruduce la contraseña para jugar: /login contraseña");
		player.sendMessage(ChatColor.GREEN
				+ "Ejemplo: /login 123");
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		if (event.getPlayer() == null)
			return;

		// Quit announcements use the same threshold and are hidden even in online mode, since this
		// check comes before the online-mode return.
		if (Bukkit.getOnlinePlayers().length >= AnbuPlugin.mensajeEntrada)
			event.setQuitMessage(null);

		if (Bukkit.getServer().getOnlineMode())
			return;

		String name = event.getPlayer().getName();
		// Limbo.DevolverCosas runs before Almacen.removeJugador for the departing name.
		Limbo.getInstancia().DevolverCosas(name);
		Almacen.getInstancia().removeJugador(name);
	}

	@EventHandler
	public void onPlayerKick(PlayerKickEvent event){
		if (event.getPlayer() == null)
			return;

		// Evitar kick de spam
		if (event.getReason().equals("disconnect.spam")) {
			event.setCancelled(true);
			return;
		}

		String name = event.getPlayer().getName();
		Limbo.getInstancia().DevolverCosas(name);
		Almacen.getInstancia().removeJugador(name);
	}

	@EventHandler
	public void onPlayerPickupItem(PlayerPickupItemEvent event){
		if (event.isCancelled() || event.getPlayer() == null)
			return;

		// Desabilitado cuando el usuario es premium
		if (Bukkit.getServer().getOnlineMode()) return;

		Player player = event.getPlayer();
		String nombre = player.getName();
		Jugador jugador = Almacen.getInstancia().getJugador(nombre);
		// Same gate as movement: a missing, frozen or logged-out Jugador cannot pick items up.
		if(jugador != null) if (!jugador.getCongelado() && jugador.isLogin())
			return;
		if (player.getAddress() == null)
			return;

		// Log lines appear only when AnbuPlugin.debug is set; the pickup is cancelled either way.
		if (AnbuPlugin.debug)
			log.info("[Anbu] El usuario "+ player.getName() +"()"+ " intento coger un objeto un objeto sin exito");
		event.setCancelled(true);
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		if (event.isCancelled() || event.getPlayer() == null)
			return;

		// Desabilitado cuando el usuario es premium
		if (Bukkit.getServer().getOnlineMode()) return;

		Player player = event.getPlayer();
		String nombre = player.getName();
		Jugador jugador = Almacen.getInstancia().getJugador(nombre);

		// Applies to every player, logged in or not, but only in offline mode since the
		// online-mode return comes first: right-clicking a block with TNT needs anbu.tnt.
		if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)
				&& event.getMaterial() == Material.TNT
				&& !Permisos.tiene(player, "anbu.tnt")) {
			event.setCancelled(true);
			player.sendMessage(ChatColor.RED
					+ "No tienes permiso para poner tnt");
			return; // Valida si es tnt
		}

		if(jugador != null) if (!jugador.getCongelado() && jugador.isLogin())
			return;

		// cortafuegos
		event.setCancelled(true);
	}

	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event){
		if (event.isCancelled() || event.getPlayer() == null)
			return;

		// Desabilitado cuando el usuario es premium
		if (Bukkit.getServer().getOnlineMode()) return;

		Player player = event.getPlayer();
		String nombre = player.getName();
		Jugador jugador = Almacen.getInstancia().getJugador(nombre);

		// Unlike pickup and drop, there is no getAddress check here, so address-less players are
		// blocked too.
		if(jugador != null) if (!jugador.getCongelado() && jugador.isLogin())
			return;

		// cortafuegos
		event.setCancelled(true);
	}

	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent event){
		if (event.isCancelled() || event.getPlayer() == null)
			return;

		// Desabilitado cuando el usuario es premium
		if (Bukkit.getServer().getOnlineMode()) return;

		Player player = event.getPlayer();
		String nombre = player.getName();
		Jugador jugador = Almacen.getInstancia().getJugador(nombre);
		// Drops follow the pickup gate, including letting address-less players through.
		if(jugador != null) if (!jugador.getCongelado() && jugador.isLogin())
			return;
		if (player.getAddress() == null)
			return;

		if (AnbuPlugin.debug)
			log.info("[Anbu] El usuario "+ player.getName() +"()"+ " intento soltar un objeto un objeto sin exito");
		event.setCancelled(true);
	}

	@EventHandler
	public void onPlayerBedEnter(PlayerBedEnterEvent event){
		if (event.isCancelled() || event.getPlayer() == null)
			return;

		// Desabilitado cuando el usuario es premium
		if (Bukkit.getServer().getOnlineMode()) return;

		Player player = event.getPlayer();
		String nombre = player.getName();
		Jugador jugador = Almacen.getInstancia().getJugador(nombre);
		// Beds use the same Jugador gate with no getAddress check.
		if(jugador != null) if (!jugador.getCongelado() && jugador.isLogin())
			return;
		event.setCancelled(true);
	}

}
