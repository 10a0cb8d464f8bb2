/*
 * Kicks a player who has still not logged in when the scheduled delay runs out. Before the kick it
 * cancels the timeout task id that Limbo keeps for that player.
 */
package com.garterio.Anbu.task;

import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.almacen.Limbo;
import com.garterio.Anbu.almacen.LimboJugador;

import org.bukkit.entity.Player;

public class TimeoutTask implements Runnable {
	private Player usuario;
	
	public TimeoutTask(Player usuario) {
		this.usuario = usuario;
	}

	public Player getUsuario() {
		return usuario;
	}

	@Override
	public void run() {
		Jugador user = Almacen.getInstancia().getJugador(usuario);
		if (user == null) {
			return;
		}
		// Players missing from Almacen, or already logged in, are left untouched.
		if (user.isLogin()) {
			return;
		}
		if ( Limbo.getInstancia().hasLimboJugador(usuario.getName()) ) {
			LimboJugador limbo = Limbo.getInstancia().getLimboJugador(usuario.getName());
			this.usuario.getServer().getScheduler().cancelTask(limbo.getTimeoutTaskId());
		}
		
		// The kick uses code 2 and passes null as the last argument.
		user.kick(2, "§cSe ha terminado el tiempo de login", "El usuario " + usuario.getName() + " ha superado el tiempo de espera de login", null);
	}

}
