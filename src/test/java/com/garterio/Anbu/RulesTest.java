/*
 * The tests drive the same server setup as JobsTest but check the branches the jobs rely on:
 * refusals at the login gate, group expiry, the checks that apply before and after login, pvp
 * exceptions and error paths. A few of them skip the console and call the plugin's classes
 * directly, such as Jugador, the Almacen singleton, a PlayerLoginEvent fired through the plugin
 * manager, and a MiniConnectionPoolManager built on its own. Because Almacen is one instance
 * shared by every test, a test that adds to it removes its entry again at the end.
 */
package com.garterio.Anbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.database.MiniConnectionPoolManager;
import com.garterio.Anbu.task.LoginTask;
import com.mysql.jdbc.jdbc2.optional.MysqlConnectionPoolDataSource;

import java.sql.Date;
import java.sql.SQLException;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;
import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AnbuServer {
    /**
     * One day in milliseconds, used to set group end dates a day before or after now.
     */
    private static final long DAY = 86400000L;

    @Test
    public void unreachableDatabaseLogsTheErrorAndStopsTheServer() throws Exception {
        // DBPort 1 is expected to refuse the connection, so the plugin logs the error and the
        // server stops during start.
        String started = start(OFFLINE, "Garterio:\n  DBServer: 127.0.0.1\n  DBPort: '1'\n");
        assertTrue(started.contains("[Anbu] Se ha producido un error al inicializar la base de datos"));
        assertTrue(started.contains("Stopping the server"));
        assertFalse(server.isRunning());
    }

    @Test
    public void loginCommandsOnlyOfflineAndPvpOnlyWhenOn() throws Exception {
        usuario("Pepe", 0, null);
        // With online-mode=true and PVP false, /login, /spawnemergencia and /pvp only answer with
        // their usage line.
        start("online-mode=true\n", DB + "Anbu:\n  PVP: false\n");
        run("join Pepe");
        String out = run("Pepe: /login 1234", "Pepe: /spawnemergencia", "Pepe: /pvp on");
        assertTrue(out.contains("[Pepe] /login <clave>"));
        assertTrue(out.contains("[Pepe] /spawnemergencia"));
        assertTrue(out.contains("[Pepe] /pvp <on|off|estado> [usuario]"));
    }

    @Test
    public void loginGateChecksNamesFullServerAndMaintenance() throws Exception {
        for (String nick : new String[] {"A", "Pe-pe", "Pepe", "Juan", "Ana"}) {
            usuario(nick, 0, null);
        }
        // max-players=1 so the second player to join finds the server full.
        start("online-mode=false\nmax-players=1\n", DB);
        // A one-letter nick fails the length check and the hyphen in Pe-pe fails the character
        // check, both before the database is read.
        assertTrue(run("join A").contains("[A] cannot join: Tu usuario tiene una longitud incorrecta."));
        assertTrue(run("join Pe-pe").contains("[Pe-pe] cannot join: Tu usuario tiene caracteres no permitidos."));
        run("join Pepe");
        assertTrue(run("join Juan").contains("[Juan] cannot join: The server is full!"));
        // anbu.lleno lets a player in past the full server.
        assertTrue(run("perm Ana anbu.lleno", "join Ana").contains("Ana joined the game"));
        // The event is built and fired by hand with a not white-listed kick: even with anbu.lleno,
        // only the full-server refusal is lifted, so the result stays KICK_OTHER.
        PlayerLoginEvent notWhitelisted = new PlayerLoginEvent(new Player(server, "Juan", null), Result.KICK_OTHER, "not white-listed");
        run("perm Juan anbu.lleno");
        server.getPluginManager().callEvent(notWhitelisted);
        assertEquals(Result.KICK_OTHER, notWhitelisted.getResult());
        // The text given to mantenimiento becomes the refusal shown at the gate.
        run("quit Pepe", "quit Ana", "mantenimiento Cerrado");
        assertTrue(run("join Juan").contains("[Juan] cannot join: Cerrado"));
        // anbu.mantenimiento.entrar lets a player in during maintenance.
        assertTrue(run("perm Juan anbu.mantenimiento.entrar", "join Juan").contains("Juan joined the game"));
    }

    @Test
    public void joinCheckKicksWrongCaseLowGroupAndBanned() throws Exception {
        usuario("Pepe", 1, null);
        usuario("Juan", 0, null);
        usuario("Ana", 1, null);
        // UsuarioEstado 2 marks Ana as banned for good.
        sql("UPDATE usuarios SET UsuarioEstado = 2 WHERE UsuarioNick = 'Ana'");
        // GrupoMinimo 1 keeps out Juan, whose group is 0.
        start(OFFLINE, DB + "Anbu:\n  GrupoMinimo: 1\n");
        // The nick must match the stored one including case.
        assertTrue(run("join pepe").contains("[pepe] kicked: Estas intentando entrar con pepe cuando es Pepe"));
        assertTrue(run("join Juan").contains("[Juan] kicked: No tienes permisos suficientes para acceder al servidor."));
        assertTrue(run("join Ana").contains("[Ana] kicked: Este usuario ha sido baneado permanentemente del servidor."));
        // The kick for the ban also puts Ana on the server's ban list, so the next join is refused
        // by the server itself.
        assertTrue(run("join Ana").contains("[Ana] cannot join: You are banned from this server!"));
        assertFalse(run("join Pepe").contains("kicked"));
    }

    @Test
    public void expiredVipGroupIsSetBackToZeroUnlessSafe() throws Exception {
        // An end of -1 days is already past; group 2 goes back to 0, while group 4 is kept despite
        // its end and group 3 with 30 days left is kept.
        usuario("Pepe", 2, -1);
        usuario("Juan", 4, -1);
        usuario("Ana", 3, 30);
        start();
        run("join Pepe", "join Juan", "join Ana");
        assertEquals("0", value("SELECT GrupoId FROM usuarios WHERE UsuarioNick = 'Pepe'"));
        assertEquals("4", value("SELECT GrupoId FROM usuarios WHERE UsuarioNick = 'Juan'"));
        assertEquals("3", value("SELECT GrupoId FROM usuarios WHERE UsuarioNick = 'Ana'"));
    }

    @Test
    public void groupsAboveOneCountOnlyUntilTheirEnd() {
        // A group above one with no end date reads as 0; only a future end makes it count, and
        // group 1 counts without one.
        Jugador j = new Jugador("Pepe");
        j.setGrupo(3);
        assertEquals(0, j.getGrupo());
        j.setGrupoFin(new Date(System.currentTimeMillis() - DAY));
        assertEquals(0, j.getGrupo());
        j.setGrupoFin(new Date(System.currentTimeMillis() + DAY));
        assertEquals(3, j.getGrupo());
        j.setGrupo(1);
        j.setGrupoFin(null);
        assertEquals(1, j.getGrupo());
    }

    @Test
    public void authenticatedNeedsTheStoredIpAndTheLogin() throws Exception {
        start();
        // Nothing goes through the console here: the address the player reports is compared with
        // the IP stored on the Jugador.
        Player pepe = new Player(server, "Pepe", null);
        pepe.setAddress("127.0.0.2");
        Jugador j = new Jugador("Pepe");
        j.setIp("127.0.0.3");
        // The login is set, so only the differing IP keeps the first check false.
        j.setLogin();
        Almacen.getInstancia().addJugador(j);
        assertFalse(Almacen.getInstancia().isAutentificado(pepe));
        j.setIp("127.0.0.2");
        assertTrue(Almacen.getInstancia().isAutentificado(pepe));
        Jugador notLoggedIn = new Jugador("Pepe");
        notLoggedIn.setIp("127.0.0.2");
        // Adding a Jugador with the same nick replaces the logged-in one, so the check fails for
        // lack of a login.
        Almacen.getInstancia().addJugador(notLoggedIn);
        assertFalse(Almacen.getInstancia().isAutentificado(pepe));
        // Almacen is shared by all tests, so the entry is removed to keep it out of later tests.
        Almacen.getInstancia().removeJugador("Pepe");
    }

    @Test
    public void loginRefusesWrongPasswordsAndRemovesAnExpiredVipGroup() throws Exception {
        usuario("Pepe", 2, -1);
        usuario("Juan", 0, null);
        // A stored value that doesn't follow usuario's layout of four hash characters, the salt,
        // then the rest of the hash can never match.
        sql("UPDATE usuarios SET UsuarioClave = 'abc' WHERE UsuarioNick = 'Juan'");
        start();
        run("group Pepe vip2", "join Pepe", "join Juan");
        assertTrue(run("Pepe: /login 4321").contains("[Pepe] Usuario y/o contraseña incorrecta"));
        assertTrue(run("Pepe: /login").contains("[Pepe] Ejemplo: /login 1234"));
        String in = run("Pepe: /login 1234");
        assertTrue(in.contains("[Pepe] ¡Clave aceptada. Bienvenido!"));
        // Pepe's group has already ended, so the successful login also takes him out of vip2.
        assertTrue(in.contains("[Vault] Pepe leaves group vip2 in world"));
        assertTrue(run("Juan: /login 1234").contains("[Juan] Usuario y/o contraseña incorrecta"));
    }

    @Test
    public void loginCancelsTheTimeoutOfThatVisit() throws Exception {
        usuario("Pepe", 0, null);
        start();
        login("Pepe");
        run("quit Pepe", "join Pepe");
        // The first visit's timeout was cancelled by its login; the new join starts a fresh count,
        // so 997 ticks pass and two more (999) reach the kick.
        assertFalse(run("tick 997").contains("kicked"));
        assertTrue(run("tick 2").contains("[Pepe] kicked: Se ha terminado el tiempo de login"));
    }

    @Test
    public void spawnEmergenciaIsRefusedInAResidenceWithoutCmd() throws Exception {
        usuario("Pepe", 0, null);
        start();
        login("Pepe");
        // The residence spans 5 to 15 on both x and z and 60 to 70 on y, so 10 64 10 lies inside
        // it.
        run("res casa 5 60 5 15 70 15", "move Pepe 10 64 10", "quit Pepe", "join Pepe");
        String out = run("Pepe: /spawnemergencia", "Pepe: /login 1234");
        assertTrue(out.contains("[Pepe] Lo sentimos, pero no puedes abandonar una res de un Staff."));
        // The refused /spawnemergencia leaves Pepe at his quit position after login.
        assertTrue(out.contains("[Pepe] teleported to world 10.0 64.0 10.0"));
    }

    @Test
    public void onlyLoginSpawnEmergenciaAndWorldEditCuiPassBeforeLogin() throws Exception {
        usuario("Pepe", 0, null);
        start();
        run("join Pepe");
        // /worldedit cui passes the pre-login filter and reaches the server, which doesn't know
        // it.
        assertTrue(run("Pepe: /worldedit cui").contains("Unknown command"));
        // /worldedit alone and /loginx are stopped by the filter, so the server never answers
        // Unknown command.
        assertFalse(run("Pepe: /worldedit", "Pepe: /loginx 1234").contains("Unknown command"));
        // The /login match ignores case, so the wrong password is checked rather than the command
        // being blocked.
        assertTrue(run("Pepe: /LOGIN 4321").contains("[Pepe] Usuario y/o contraseña incorrecta"));
        assertTrue(run("Pepe: /spawnemergencia").contains("[Pepe] Has forzado"));
    }

    @Test
    public void loggedInPlayersNeedPermissionsForTntGmAndTeleportCommands() throws Exception {
        usuario("Pepe", 0, null);
        start();
        login("Pepe");
        // Only a right click with TNT needs anbu.tnt; a left click passes without it.
        String tnt = run("interact Pepe TNT right");
        assertTrue(tnt.contains("[Pepe] No tienes permiso para poner tnt"));
        assertFalse(tnt.contains("clicks"));
        assertTrue(run("interact Pepe TNT left").contains("[Pepe] clicks a block with TNT"));
        assertTrue(run("perm Pepe anbu.tnt", "interact Pepe TNT right").contains("[Pepe] clicks a block with TNT"));
        assertTrue(run("Pepe: /plugins").contains("[Pepe] Solo unos pocos elegidos pueden hacer esto"));
        run("res casa 5 60 5 15 70 15", "resflag casa Pepe cmd false");
        // Outside the residence the cmd flag has no effect and the command reaches the server.
        assertTrue(run("Pepe: /home").contains("Unknown command"));
        run("move Pepe 10 64 10");
        assertTrue(run("Pepe: /home").contains("[Pepe] Los comandos estan desactivados en esta zona."));
        assertTrue(run("Pepe: /res tp otra").contains("[Pepe] Los comandos estan desactivados en esta zona."));
        // /res info is let through even inside a residence where commands are off.
        assertTrue(run("Pepe: /res info").contains("Unknown command"));
    }

    @Test
    public void frozenPlayersCanDoNothing() throws Exception {
        usuario("Pepe", 0, null);
        start();
        login("Pepe");
        // Frozen after login, Pepe can't move, take fall damage or enter a bed.
        String out = run("congelar Pepe 1", "Pepe: /tell Pepe hola", "move Pepe 12 64 12", "show Pepe", "fall Pepe", "bed Pepe");
        assertTrue(out.contains("[Pepe] No puedes abandonar esta zona, estas congelado"));
        assertTrue(out.contains("[Pepe] at world 0.0 64.0 0.0"));
        assertFalse(out.contains("hurt"));
        assertFalse(out.contains("enters a bed"));
    }

    @Test
    public void pvpPassesForStaffAndPvpOnResidencesAndArrowsCountAsTheShooter() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        login("Pepe");
        login("Juan");
        // The attacker having pvp on is not enough; a defender with pvp off stops the hit.
        String defenderOff = run("perm Pepe anbu.pvp.change", "Pepe: /pvp on", "hit Pepe Juan");
        assertTrue(defenderOff.contains("[Pepe] ¡El usuario Juan tiene desactivado el pvp!"));
        assertFalse(defenderOff.contains("hurt"));
        assertTrue(run("shoot Juan Pepe").contains("[Juan] ¡Tienes desactivado el pvp!"));
        // anbu.staff lets Juan's shot through although his pvp is off.
        assertTrue(run("perm Juan anbu.staff", "shoot Juan Pepe").contains("[Pepe] shot by Juan"));
        // With pvpon set on the arena for Pepe and Juan moved inside, the hit lands even though
        // Pepe has turned his own pvp off.
        run("res arena 5 60 5 15 70 15", "resflag arena Pepe pvpon true", "Pepe: /pvp off", "move Juan 10 64 10");
        assertTrue(run("hit Pepe Juan").contains("[Juan] hurt by Pepe"));
    }

    @Test
    public void pvpCommandNeedsItsPermissions() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        login("Pepe");
        login("Juan");
        assertTrue(run("Pepe: /pvp on").contains("[Pepe] No tienes permisos para cambiar el estado del pvp."));
        assertTrue(run("Pepe: /pvp estado").contains("[Pepe] No tienes permisos para saber el estado del pvp."));
        // Without the permission for other players, the name is ignored and /pvp on changes Pepe's
        // own pvp.
        assertTrue(run("perm Pepe anbu.pvp.change", "Pepe: /pvp on Juan").contains("[Pepe] Te has activado el pvp."));
    }

    @Test
    public void poolReusesClosedConnectionsAndRefusesAfterDispose() throws Exception {
        MysqlConnectionPoolDataSource source = new MysqlConnectionPoolDataSource();
        source.setURL("jdbc:mysql://127.0.0.1:3306/anbu_test?useSSL=false");
        source.setUser("root");
        // Two places at most; the constructor already opens one connection and keeps it idle.
        MiniConnectionPoolManager pool = new MiniConnectionPoolManager(source, 2);
        for (int i = 0; i < 3; i++) {
            // Each close fires connectionClosed, which puts the connection back on the idle stack,
            // so each later call reuses it after isValid passes.
            pool.getValidConnection().close();
        }
        // Three checkouts, yet only the one connection exists.
        assertEquals("1", value(POOL));
        pool.dispose();
        // dispose closes the idle connection, and the database drops it within the polling time.
        assertEquals("0", poolAfterClose());
        try {
            pool.getValidConnection();
            fail();
        } catch (SQLException disposed) {
            // take refuses once the pool is disposed, and getValidConnection gives its permit back
            // before rethrowing.
            assertEquals("Connection pool disposed.", disposed.getMessage());
        }
    }
}
