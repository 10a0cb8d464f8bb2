package com.garterio.Anbu;

import com.garterio.Anbu.task.LoginTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server started in a new folder on the packaged target/Anbu.jar,
 * against the database anbu_test, made from the shipped schema and dropped at the end.
 */
public abstract class AnbuServer {
    static final String DB = "Garterio:\n  DBServer: 127.0.0.1\n  DBName: anbu_test\n";
    static final String OFFLINE = "online-mode=false\n";
    static final String POOL = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'anbu_test' AND ID <> CONNECTION_ID()";
    private static Connection db;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected StandInServer server;
    protected Path folder;

    @BeforeClass
    public static void createDatabase() throws Exception {
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        db.createStatement().execute("DROP DATABASE IF EXISTS anbu_test");
        db.createStatement().execute("CREATE DATABASE anbu_test");
        db.setCatalog("anbu_test");
        String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8);
        for (String statement : schema.replaceAll("--.*", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                db.createStatement().execute(statement);
            }
        }
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        db.createStatement().execute("DROP DATABASE anbu_test");
        db.close();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null && server.isRunning()) {
            server.console("stop");
        }
        sql("DELETE FROM usuarios");
    }

    /** Starts the server with this server.properties and this config.yml of Anbu's. */
    protected String start(String properties, String config) throws Exception {
        folder = Files.createTempDirectory("anbu");
        Files.createDirectories(folder.resolve("plugins/Anbu"));
        Files.copy(Paths.get("target/Anbu.jar"), folder.resolve("plugins/Anbu.jar"));
        Files.write(folder.resolve("server.properties"), properties.getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("plugins/Anbu/config.yml"), config.getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, "UTF-8"));
        server.start();
        return run();
    }

    protected String start() throws Exception {
        return start(OFFLINE, DB);
    }

    /** Plays the console lines; returns what the server printed since the last call. */
    protected String run(String... lines) throws Exception {
        for (String line : lines) {
            server.console(line);
        }
        String printed = output.toString("UTF-8");
        output.reset();
        return printed;
    }

    /** Joins and logs in with the password that usuario gives. */
    protected String login(String nick) throws Exception {
        return run("join " + nick, nick + ": /login 1234");
    }

    /** Adds a user with the password 1234 in the group, its end the given days from now (null: none). */
    static void usuario(String nick, int grupo, Integer dias) throws SQLException {
        String salt = "0123456789ab";
        String hash = LoginTask.getWhirlpool(salt + "1234");
        sql("INSERT INTO usuarios (UsuarioNick, UsuarioClave, GrupoId, GrupoCaducidad) VALUES (?, ?, ?, ?)",
                nick, hash.substring(0, 4) + salt + hash.substring(4), grupo,
                dias == null ? null : new Timestamp(System.currentTimeMillis() + dias * 86400000L));
    }

    private static PreparedStatement prepare(String statement, Object... values) throws SQLException {
        PreparedStatement st = db.prepareStatement(statement);
        for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
        }
        return st;
    }

    static void sql(String statement, Object... values) throws SQLException {
        try (PreparedStatement st = prepare(statement, values)) {
            st.execute();
        }
    }

    /** The pool's connections once none is left, or after two seconds: the database drops a closed one a moment later. */
    static String poolAfterClose() throws Exception {
        String count = value(POOL);
        for (int i = 0; i < 20 && !count.equals("0"); i++) {
            Thread.sleep(100);
            count = value(POOL);
        }
        return count;
    }

    /** The first column of the first row. */
    static String value(String query, Object... values) throws SQLException {
        try (PreparedStatement st = prepare(query, values); ResultSet rs = st.executeQuery()) {
            rs.next();
            return rs.getString(1);
        }
    }
}
