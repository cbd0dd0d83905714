#!/bin/sh
# Starts the app under Robolectric, its host, with the stand-in server of stubs/ answering the
# app's fixed hosts through Java's proxy setting; then reads page calls and a person's actions
# from standard input, a line each (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null >&2
PORT=${PORT:-18080}
java stubs/server/AppServer.java "$PORT" target/resources.ap_ &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/classes:target/test-classes:target/monitor/classes.jar:$(cat target/cp.txt)" \
	org.junit.runner.JUnitCore hy.net.hailian.AppRunner
