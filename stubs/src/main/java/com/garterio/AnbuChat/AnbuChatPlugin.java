// Stand-in for the AnbuChat plugin (no registry serves it): its store of chat users, into which
// Anbu puts each player that enters; the server makes a new one at each start.
package com.garterio.AnbuChat;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class AnbuChatPlugin {
    public static Usuarios almacen;

    public AnbuChatPlugin() {
        almacen = new Usuarios();
    }

    public static class Usuarios {
        private static final Logger log = Logger.getLogger("Minecraft");
        private final Set<String> usuarios = new HashSet<String>();

        public void inicializarUsuario(String usuario) {
            usuarios.add(usuario);
            log.info("[AnbuChat] usuario inicializado: " + usuario);
        }
    }
}
