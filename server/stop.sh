#!/bin/bash
# Stops parse-server (started by server/start.sh) and PostgreSQL.
cd "$(dirname "$0")"
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null; rm -f server.pid
pg_ctlcluster 15 main stop 2>/dev/null || true
