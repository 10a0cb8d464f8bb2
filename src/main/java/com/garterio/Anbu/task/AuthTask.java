/*
 * Checks a joining player against the stored account record before letting them in. run loads the
 * Jugador from AnbuPlugin.database by the player's name and resets expired group rights in the
 * database. It then either kicks the player or stores the record in the Almacen singleton, where
 * LoginTask and TimeoutTask later look it up. A database failure kicks the player at once and logs
 * the full stack trace.
 */
package com.garterio.Anbu.task;

import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

public class AuthTask implements Runnable {
  private Player player;
  private static final Logger log = Logger.getLogger("Minecraft");

  public AuthTask(Player usuario) {
    player = usuario;
  }

  public Player getUsuario() {
    return player;
  }

  @Override
  public void run() {
    Jugador jugador = null;
    try {
      jugador = AnbuPlugin.database.getJugador(player.getName());
    } catch (Exception ex) {
      // Any lookup failure ends the task here, so the player is already kicked and no record
      // reaches the checks below.
      player.kickPlayer("Se ha producido un error, intentelo mas tarde");
      log.info("[Anbu] AuthTask Error: " + ex.getMessage());
      StringWriter sw = new StringWriter();
      ex.printStackTrace(new PrintWriter(sw));
      log.severe(sw.toString());
      return;
    }
    // A value of 0 admits the player; 1 or 2 is handed to Jugador.kick as its first argument
    // together with the messages.
    int error = 0;

    String mensajeUsuario = "";
    String mensajeLog = "";
    String tipo = "";
    
    //Quito en MYSQL los permisos de VIP caducados a la hora de la conexion
    if (jugador != null){
    	Date today = new Date();
    	// The group is reset only when the current group is above 1, grupoSafe is 0 and the end
    	// date is missing or earlier than now; for example group 3 with yesterday's end date is
    	// reset.
    	if (jugador.getGrupoActual() > 1 && jugador.getGrupoSafe() == 0 && (jugador.getGrupoFin() == null || jugador.getGrupoFin().compareTo(new java.sql.Date(today.getTime())) < 0)) {
    		log.info("[Anbu] Limpiando permisos Mysql para " + player.getName());
	    	AnbuPlugin.database.setGrupoDefault(jugador);
    	}
    }
    
    if (player != null) {
    	if (jugador == null) {
    		error = 1;
    		mensajeUsuario = "§cTu usuario no esta dado de alta.\n\n§bRegistrate o consigue una invitación en §nhttp://registro.example";
    		player.kickPlayer(mensajeUsuario);
    		
    		return;
    	}
    	// This catches names that match only when case is ignored, such as a stored "Pepe" joining
    	// as "pepe".
    	if (!jugador.getUsuario().equals(player.getName()) && jugador.getUsuario().equalsIgnoreCase(player.getName())) {
      		error = 2;
    		mensajeUsuario = "Estas intentando entrar con " + player.getName() + " cuando es " + jugador.getUsuario();
    		mensajeLog = "El usuario " + jugador.getUsuario() + " esta intentando acceder con " + player.getName();
    	} else if (!jugador.grupoAutorizado()) {
      		error = 1;
    		mensajeUsuario = "No tienes permisos suficientes para acceder al servidor.";
    	} else if (!jugador.getUsuario().equals(player.getName()) && jugador.getUsuario().equalsIgnoreCase(player.getName())) {
      		error = 2;
    		mensajeUsuario = "Estas intentando entrar con " + player.getName() + " cuando es " + jugador.getUsuario();
    		mensajeLog = "El usuario " + jugador.getUsuario() + " esta intentando acceder con " + player.getName();
    	} else if (jugador.getBaneado()) {
    		// Besides the kick, the player is also flagged as banned on the server.
    		player.setBanned(true);
    		error = 2;
    		mensajeUsuario = "§cEste usuario ha sido baneado permanentemente del servidor.";
    		mensajeLog = "El usuario " + player.getName() + " ha sido marcado como baneado.";
    	}
    	
    	// Only a player with no error is placed in Almacen.
    	if (error != 0) {
    		jugador.kick(error, mensajeUsuario, mensajeLog, tipo);
    	} else {
			Almacen.getInstancia().addJugador(jugador);
    	}
    }
  }
  
}
