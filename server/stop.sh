#!/usr/bin/env bash
# Stops what server/start.sh started: parse-server and the private PostgreSQL cluster.
run=/tmp/dalvario-parse
[ -f $run/parse-server.pid ] && kill "$(cat $run/parse-server.pid)" 2>/dev/null
rm -f $run/parse-server.pid
pgbin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
[ -f $run/pg/PG_VERSION ] && runuser -u postgres -- $pgbin/pg_ctl -D $run/pg -m fast stop >/dev/null 2>&1
exit 0
