#!/usr/bin/env bash
# Starts the program (README): the server stand-in (stubs/server) on a local port, then the app under Robolectric,
# launched as a phone's launcher would, with the driver reading commands on standard input.
# Build once first: mvn -B install
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${PORT:-8080}"
M2="$HOME/.m2/repository"
java -cp "stubs/server/target/server-1.0-SNAPSHOT.jar:$M2/org/jetbrains/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar:$M2/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar" \
  ru.beltarel.agrohistory.standin.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
echo "The app's server field (tap tvServer on the login screen) takes http://127.0.0.1:$PORT"
MAVEN_OPTS="${MAVEN_OPTS:-} -Xmx4g" mvn -q -B -o -pl app surefire:test -Dtest=Driver -DforkCount=0 \
  -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.usePreinstrumentedJars=false
