#!/usr/bin/env bash
# Starts the stand-in Bukkit server: builds the stand-ins and the plugin jar, puts the jar into
# plugins/ of a server folder (default: server/) and starts the server there, in offline mode unless
# the folder's server.properties says otherwise. The console is read from standard input; what
# the build says goes to standard error.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
folder=${1:-server}
mvn -q -B -ntp -f "$root/stubs/pom.xml" install < /dev/null >&2
mvn -q -B -ntp -f "$root/pom.xml" package < /dev/null >&2
mkdir -p "$folder/plugins"
cp "$root/target/Anbu.jar" "$folder/plugins/"
[ -f "$folder/server.properties" ] || echo "online-mode=false" > "$folder/server.properties"
cd "$folder"
exec java -cp "$root/stubs/target/classes:$root/stubs/target/lib/*" standin.StandInServer .
