-- Tablas de usuarios de Anbu (MySQL/MariaDB). Cargar en la base de datos de Garterio.DBName.

-- GrupoSafe 1: el grupo no caduca. 0 es el grupo por defecto; los grupos por encima de 1 son VIP
-- hasta GrupoCaducidad.
CREATE TABLE grupos (
  GrupoId INT NOT NULL PRIMARY KEY,
  GrupoSafe TINYINT NOT NULL DEFAULT 0
);

INSERT INTO grupos (GrupoId, GrupoSafe) VALUES (0, 1), (1, 1), (2, 0), (3, 0), (4, 1);

-- UsuarioClave: 140 caracteres, el Whirlpool en hexadecimal de sal + clave (128) con la sal (12)
-- metida en la posicion igual a la longitud de la clave. UsuarioEstado 2: baneado.
CREATE TABLE usuarios (
  UsuarioId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  UsuarioNick VARCHAR(20) NOT NULL UNIQUE,
  UsuarioClave CHAR(140) NOT NULL,
  UsuarioEstado INT NOT NULL DEFAULT 0,
  GrupoId INT NOT NULL DEFAULT 0,
  GrupoCaducidad DATETIME NULL,
  UsuarioFecha DATETIME NULL,
  UsuarioIp VARCHAR(45) NULL,
  UsuarioFechaUltima DATETIME NULL,
  UsuarioUltimaIp VARCHAR(45) NULL,
  FOREIGN KEY (GrupoId) REFERENCES grupos (GrupoId)
);
