#!/bin/sh
# Stand-in for the icons' file server and the update server: a static file server on
# http://localhost:8765/ serving stubs/www (the update manifest update.json, and under icons/ the
# files of the npm package material-design-icons@3.0.1, installed into stubs/icons/ and linked as
# stubs/www/icons). Safe to run again: it installs, links and starts only what is missing.
# Usage: sh stubs/server.sh   (prints the server's pid; stop it with: kill <pid>)
set -e
cd "$(dirname "$0")/.."

PORT=8765
PKG=stubs/icons/node_modules/material-design-icons

if [ ! -f "$PKG/package.json" ]; then
    npm install --prefix stubs/icons --no-save --no-audit --no-fund material-design-icons@3.0.1
fi

mkdir -p stubs/www
if [ ! -e stubs/www/icons ]; then
    ln -sfn ../icons/node_modules/material-design-icons stubs/www/icons
fi

PIDFILE=stubs/icons/server.pid
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "stub server already running, pid $(cat "$PIDFILE")"
    exit 0
fi

nohup python3 -m http.server "$PORT" --bind 127.0.0.1 --directory stubs/www \
    >stubs/icons/server.log 2>&1 &
echo $! >"$PIDFILE"

# Waits until it answers
i=0
while [ $i -lt 50 ]; do
    if python3 -c "import urllib.request; urllib.request.urlopen('http://127.0.0.1:$PORT/')" 2>/dev/null; then
        break
    fi
    i=$((i + 1))
    sleep 0.1
done
echo "stub server on http://localhost:$PORT/, pid $(cat "$PIDFILE")"
