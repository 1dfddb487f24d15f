#!/usr/bin/env bash
# Runs a command with the app's Parse Server up on this machine, then stops everything it started:
#   server/run.sh mvn -B clean test
#   USE_SLAVE=true server/run.sh mvn -B -q test-compile exec:java
# A throwaway PostgreSQL cluster (temp dir, loopback, a free port), parse-server on
# 127.0.0.1:1337 (index.js), and the seed: the config switches (useSlave from $USE_SLAVE, false
# by default; nativeAdInSlave true) and ten android_slave rows whose images index.js serves.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
PGBIN=${PGBIN:-/usr/lib/postgresql/15/bin}
URL=http://127.0.0.1:1337/parse
export PARSE_MASTER_KEY=blackcastle-master
TMP= PARSE_PID=

# postgres refuses to run as root: there it runs as the postgres user
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

cleanup() {
    set +e
    [ -n "$PARSE_PID" ] && kill "$PARSE_PID" 2>/dev/null && wait "$PARSE_PID" 2>/dev/null
    [ -n "$TMP" ] && [ -f "$TMP/db/postmaster.pid" ] && as_pg "$PGBIN/pg_ctl" -D "$TMP/db" -m fast -w stop >/dev/null
    [ -n "$TMP" ] && rm -rf "$TMP"
}
trap cleanup EXIT

if curl -s -o /dev/null "$URL/health"; then
    echo "run.sh: something already answers on 127.0.0.1:1337" >&2
    exit 1
fi
# node_modules from package-lock.json, again whenever the lock file is newer
[ "$HERE/node_modules" -nt "$HERE/package-lock.json" ] ||
    (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error </dev/null >/dev/null)

TMP=$(mktemp -d)
chmod 755 "$TMP"
mkdir "$TMP/db"
[ "$(id -u)" = 0 ] && chown postgres: "$TMP/db"
PGPORT=$(node -e "const s=require('net').createServer().listen(0,'127.0.0.1',()=>{console.log(s.address().port);s.close()})")
as_pg "$PGBIN/initdb" -D "$TMP/db" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
as_pg "$PGBIN/pg_ctl" -D "$TMP/db" -l "$TMP/db/server.log" -w -t 30 \
    -o "-p $PGPORT -c listen_addresses=127.0.0.1 -k $TMP/db -c fsync=off" start >/dev/null
"$PGBIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres parse

# parse-server writes log files into ./logs unless told where
PARSE_SERVER_LOGS_FOLDER="$TMP/logs" PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/parse" \
    node "$HERE/index.js" </dev/null >"$TMP/parse-server.log" 2>&1 &
PARSE_PID=$!
until curl -fs -o /dev/null "$URL/health"; do
    kill -0 "$PARSE_PID" 2>/dev/null || { cat "$TMP/parse-server.log" >&2; exit 1; }
    sleep 0.1
done

H=(-fsS -o /dev/null -H "X-Parse-Application-Id: blackcastle" -H "X-Parse-Master-Key: $PARSE_MASTER_KEY"
    -H 'Content-Type: application/json')
curl "${H[@]}" -X PUT "$URL/config" -d "{\"params\":{\"useSlave\":${USE_SLAVE:-false},\"nativeAdInSlave\":true}}"
for name in blackcastle redcastle icepalace neoncity sakura galaxy ocean forest sunset marble; do
    curl "${H[@]}" -X POST "$URL/classes/android_slave" -d "{\"packageName\":\"com.emoji.keyboard.privirel.$name\",
        \"imageUrl\":\"http://127.0.0.1:1337/banners/$name.png\",\"redirectUrl\":\"$name\"}"
done
echo "run.sh: Parse Server up at $URL (useSlave=${USE_SLAVE:-false})" >&2

rc=0
"$@" || rc=$?
exit $rc
