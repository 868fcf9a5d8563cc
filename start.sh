#!/usr/bin/env bash
# Builds BungeeSQL.jar, puts it in plugins/ and starts the stand-in proxy of stubs/ with it; type "end" to stop.
set -eu
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p plugins && cp target/BungeeSQL.jar plugins/
exec java -cp "target/test-classes:$(cat target/classpath.txt)" proxy.StandInProxy
