#!/bin/sh
# Starts the app under Robolectric, its host, with the stand-in server of stubs/ answering the
# app's fixed hosts through Java's proxy setting; then reads page calls and a person's actions
# from standard input, a line each (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null >&2
PORT=${PORT:-18080}
KEYS=target/appserver.p12
java stubs/server/AppServer.java "$PORT" target/resources.ap_ "$KEYS" &
SERVER=$!
trap 'kill $SERVER' EXIT
# the app trusts the certificate that the server makes for the app's HTTPS hosts
while [ ! -s "$KEYS" ] && kill -0 $SERVER 2>/dev/null; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
	-Djavax.net.ssl.trustStore="$KEYS" -Djavax.net.ssl.trustStorePassword=appserver -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/classes:target/test-classes:target/monitor/classes.jar:$(cat target/cp.txt)" \
	org.junit.runner.JUnitCore hy.net.hailian.AppRunner
