#!/usr/bin/env bash
# Starts the app's Parse backend on this machine: a private PostgreSQL cluster and parse-server,
# both on 127.0.0.1, then loads the seed when the classes are empty. Running it twice is harmless.
set -e
cd "$(dirname "$0")"
run=/tmp/dalvario-parse
port=5433
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
mkdir -p $run
chown postgres $run
# initdb and pg_ctl refuse to run as root
[ -f $run/pg/PG_VERSION ] || runuser -u postgres -- $pgbin/initdb -D $run/pg -A trust -U postgres >/dev/null
if ! runuser -u postgres -- $pgbin/pg_ctl -D $run/pg status >/dev/null; then
    runuser -u postgres -- $pgbin/pg_ctl -D $run/pg -l $run/postgres.log -w \
        -o "-p $port -k $run -c listen_addresses=127.0.0.1" start >/dev/null
fi
psql -h 127.0.0.1 -p $port -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'dalvario'" | grep -q 1 \
    || createdb -h 127.0.0.1 -p $port -U postgres dalvario
if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
    # Run in $run, where the server keeps its files and logs beside the database
    here=$(pwd)
    (cd $run && exec nohup "$here/node_modules/.bin/parse-server" "$here/config.json" > parse-server.log 2>&1) &
    echo $! > $run/parse-server.pid
    for i in $(seq 90); do
        curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break
        sleep 1
    done
    curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { cat $run/parse-server.log; exit 1; }
fi
node seed/load.js
