#!/usr/bin/env bash
# Starts the app in its host, Robolectric (there is no phone here), as a user would: the launcher
# activity of the manifest with the real Application, on to the main screen. It prints what is on
# screen and saves target/screenshot.png. The stand-in server runs meanwhile for the config sync.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
port=${PORT:-8765}
python3 stubs/server/stand_in_server.py --port "$port" --config stubs/server/modules.json \
  --record target/stand-in-records > target/stand-in.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -q ready target/stand-in.log; do sleep 0.1; done
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Dcalculator.server="http://127.0.0.1:$port" -Dscreenshot=target/screenshot.png \
  -cp "target/test-classes:target/classes:$(cat target/test.cp)" com.cyvotor.calculator.AppLauncher
