/*
 * Validates the password a player types, using the record that AuthTask placed in Almacen. The
 * constructor resolves the online Player and the stored Jugador once, so run works with what
 * existed when the task was built. On success run updates the last connection, applies group
 * permissions, gives items back and marks the login.
 */
package com.garterio.Anbu.task;

import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.seguridad.Whirlpool;
import com.garterio.Anbu.utilidades.Permisos;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class LoginTask implements Runnable
{
	private static final Logger log = Logger.getLogger("Minecraft");
	
	private String usuario;
	private String password;
	private Jugador jugador = null;
	private Player player = null;
	
	public LoginTask(String usuario, String password){
		this.usuario = usuario;
		this.password = password;
		player = Bukkit.getPlayer(usuario);
		jugador = Almacen.getInstancia().getJugador(usuario);
	}

	@Override
	public void run() {
		try {
			// A null record means nothing was in Almacen when this task was built, for instance
			// before AuthTask finished.
			if (jugador == null) {
				player.sendMessage(ChatColor.RED + "Aun se estan cargando tus datos vuelve a intentarlo");
				return;
			}
			// The name must match the record exactly, including case.
			if (!jugador.getUsuario().equals(usuario) || !validarPass(jugador.getHash(), password)) {
				player.sendMessage(ChatColor.RED + "Usuario y/o contraseña incorrecta");
				log.info("[ANBU] El usuario \""+ usuario + "\" ha introducido una clave incorrecta");
				return;
			}
			Almacen.getInstancia().addJugador(jugador);
			AnbuPlugin.database.setUltimaConex(jugador);
					
			Permisos.setPermisos(jugador);
			jugador.DevolverCosas();
			// setLogin is reached only after every earlier step succeeds; TimeoutTask leaves
			// players whose isLogin is true alone.
			jugador.setLogin();
			log.info("[ANBU] El usuario \""+ usuario + "\" se ha autentificado correctamente (" + jugador.getIp() + ")");
			player.sendMessage(ChatColor.GREEN + "¡Clave aceptada. Bienvenido!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
  private boolean validarPass(String realPass, String userPass)
  {
    // Because posicion is capped at 140 - 12 = 128, this length check keeps the 12-character salt
    // slice inside the string.
    if (realPass.length() != 140) {
      return false;
    }
    // The salt sits at an index equal to the typed password's length, 128 at most. For "secreto"
    // (7), the salt is characters 7 to 18, between hash[0..7] and hash[7..].
    int posicion = userPass.length() >= realPass.length() - 12 ? realPass.length() - 12 : userPass.length();
    String salt = realPass.substring(posicion, posicion + 12);
    String hash = getWhirlpool(salt + userPass);
    // The fresh digest gets the salt spliced back in at the same index, and the result is compared
    // to the stored value ignoring case.
    return (hash.substring(0, posicion) + salt + hash.substring(posicion)).equalsIgnoreCase(realPass);
  }

  public static String getWhirlpool(String message) {
    Whirlpool w = new Whirlpool();
    byte[] digest = new byte[64];
    w.NESSIEinit();
    w.NESSIEadd(message);
    w.NESSIEfinalize(digest);
    return Whirlpool.display(digest);
  }
}
