/*
 * Reads and updates player rows in a MySQL database through a connection pool that the constructor
 * builds at once. Each query method borrows a connection, runs one prepared statement and, in a
 * finally block, hands the result set, statement and connection to the close overloads, which
 * ignore null and print any error. The public methods are synchronized on the instance, so on one
 * Database they run one after another. close() disposes the shared pool and should come after all
 * other calls.
 */
package com.garterio.Anbu.database;

import com.mysql.jdbc.jdbc2.optional.MysqlConnectionPoolDataSource;
import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Jugador;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Database {
        private String host;
        private String port;
        private String username;
        private String password;
        private String database;
        /**
         * Set once by conectar and shared by every query method; close() disposes it.
         */
        private MiniConnectionPoolManager conPool;
	/**
	 * 
	 * @param host
	 * @param puerto
	 * @param usuario
	 * @param clave
	 * @param BaseDeDatos
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public Database(String host, String puerto, String usuario, String clave, String BaseDeDatos) throws ClassNotFoundException, SQLException {
		this.host = host;
		this.port = puerto;
		this.username = usuario;
		this.password = clave;
		this.database = BaseDeDatos;
                // Connecting inside the constructor means a missing driver or bad settings fail
                // construction instead of the first query.
                conectar();
	}

	/**
	 * Configura el origen de datos y crea el pool de conexiones a la BD.
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private synchronized void conectar() throws ClassNotFoundException, SQLException {
		// Throws ClassNotFoundException when the MySQL driver is not on the classpath, and the
		// constructor passes it on.
		Class.forName("com.mysql.jdbc.Driver");
                MysqlConnectionPoolDataSource dataSource = new MysqlConnectionPoolDataSource();
                dataSource.setDatabaseName(database);
                dataSource.setServerName(host);
                // The port is kept as text and parsed only here, so a non-numeric value throws an
                // unchecked NumberFormatException that the throws clause does not list.
                dataSource.setPort(Integer.parseInt(port));
                dataSource.setUser(username);
                dataSource.setPassword(password);
                // Zero dates in the table come back as null, so getDate for GrupoCaducidad or
                // UsuarioFechaUltima in getJugador can yield null instead of an error.
                dataSource.setZeroDateTimeBehavior("convertToNull");
		// inicia el pool de conexiones
                conPool = new MiniConnectionPoolManager(dataSource, 10);
	}
        
	/**
	 * Devuelve al jugador con la pass, si existe
	 * 
	 * @param usuario
	 * @return 
	 */
	public synchronized Jugador getJugador(String usuario) throws Exception {
                // Looks a player up by nick and returns null when there is no matching row. An
                // SQLException reaches the caller.
                Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
                try {
                    con = conPool.getValidConnection(); //se obtiene una conexión
                    // With the inner JOIN, a user whose GrupoId has no row in grupos is not found
                    // and the method returns null.
                    pst = con.prepareStatement("SELECT UsuarioId, UsuarioNick, UsuarioClave, UsuarioEstado, grupos.GrupoId, grupos.GrupoSafe, GrupoCaducidad, UsuarioFechaUltima, UsuarioUltimaIp FROM usuarios u JOIN grupos ON grupos.GrupoId = u.GrupoId WHERE UsuarioNick = ?;");
                    pst.setString(1, usuario);
                    rs = pst.executeQuery();
                    Jugador j = null;
                    if (rs.next()) {
                        j = new Jugador(rs.getString("UsuarioNick"));
                        j.setId(rs.getInt("UsuarioId"));
                        j.setHash(rs.getString("UsuarioClave"));
                        // A new player's PvP flag starts as the opposite of the global
                        // AnbuPlugin.pvp setting.
                        j.setPVP(!AnbuPlugin.pvp);
                        // The IP is filled only when the player is online; otherwise it stays at
                        // the Jugador default.
                        Player p = Bukkit.getPlayer(usuario);
                        if (p != null) {
                            j.setIp(p.getAddress().getAddress().getHostAddress());
                        }
                        j.setCongelado(false);
                        j.setGrupo(rs.getInt("GrupoId"));
                        j.setGrupoSafe(rs.getInt("GrupoSafe"));
                        j.setEstado(rs.getInt("UsuarioEstado"));
                        j.setGrupoFin(rs.getDate("GrupoCaducidad"));
                        j.setUltimaFecha(rs.getDate("UsuarioFechaUltima"));
                        j.setUltimaIp(rs.getString("UsuarioUltimaIp"));
                    }
                    return j;
		} finally {
                    close(rs);
                    close(pst);
                    close(con);
		}
	}
        /**
         * Stores the current time and the player's current IP as the new connection, and the
         * Jugador's stored last date and IP as the previous one. It returns false after printing
         * an SQLException. getIp() and getUltimaFecha() must be non-null, because the failures
         * they cause are not SQLExceptions and are not caught.
         */
        public synchronized boolean setUltimaConex(Jugador jugador) {
                Connection con = null;
		PreparedStatement pst = null;
                try {
                    con = conPool.getValidConnection(); //se obtiene una conexión
                    pst = con.prepareStatement("UPDATE usuarios SET UsuarioFecha = ? , UsuarioIp = ?, UsuarioFechaUltima = ?, UsuarioUltimaIp = ? WHERE UsuarioNick = ?;");
                    Date date = new Date();
                    // Gives a 24-hour text timestamp, so five past nine in the evening prints as
                    // 21:05:00 after the date.
                    Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    pst.setString(1, formatter.format(date));
                    // Removes slashes, such as the leading one in the toString form of an
                    // InetAddress, before storing.
                    pst.setString(2, jugador.getIp().replace("/", ""));
                    pst.setString(3, formatter.format(jugador.getUltimaFecha()));
                    pst.setString(4, jugador.getUltimaIp());
                    pst.setString(5, jugador.getUsuario());
                    pst.executeUpdate();
                } catch (SQLException e) {
                        e.printStackTrace();
                        return false;
                } finally {
                    close(pst);
                    close(con);
		}
                return true;
        }
        
	public synchronized boolean setGrupoDefault(Jugador jugador) {
                Connection con = null;
		PreparedStatement pst = null;
                try {
                    con = conPool.getValidConnection(); //se obtiene una conexión
                    // Moves the user with this nick to group 0. It returns true even when no row
                    // matches the nick.
                    pst = con.prepareStatement("UPDATE usuarios SET GrupoId = '0' WHERE UsuarioNick = ?;");
                    pst.setString(1, jugador.getUsuario());
                    pst.executeUpdate();
                } catch (SQLException e) {
                        e.printStackTrace();
                        return false;
                } finally {
                    close(pst);
                    close(con);
		}
                return true;
        }
	/**
	 * Cierra los statements que se reciban.
	 * 
	 * @param st
	 */
	private void close(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
        
	/**
	 * Cierra los resultSet que se reciban.
	 * 
	 * @param rs
	 */
	private void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
        private void close(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Disposes the shared pool and prints any SQLException instead of throwing it.
	 */
	public synchronized void close() {
            try {
                conPool.dispose();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
	}
}
