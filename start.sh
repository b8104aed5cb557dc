#!/usr/bin/env bash
# Starts the app: the ObroVia API server stand-in on 127.0.0.1, and the app in Robolectric, its host here,
# launched as Android's launcher would. User actions are read from standard input, one a line (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore com.obrovia.StartApp
