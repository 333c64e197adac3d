#!/usr/bin/env bash
# The start: serves the app server stand-in (stubs/server) on 127.0.0.1:8080, where LibNet's
# default base URL points, and runs the app in its host, Robolectric (host/java/.../AppHost.java).
set -eu
cd "$(dirname "$0")/.."
python3 -m http.server --bind 127.0.0.1 8080 --directory stubs/server >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q -Pstart test
