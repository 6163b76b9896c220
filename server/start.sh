#!/bin/bash
# Starts the backend the app talks to: PostgreSQL 15 (with PostGIS), the "fresh" database (created
# once), then parse-server on http://localhost:1337/parse/ with its seed rows; waits until it
# answers. Starting it again while it runs does nothing. Stop it with server/stop.sh.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='fresh'\"" | grep -q 1; then
  su postgres -c "psql -c \"CREATE ROLE fresh LOGIN PASSWORD 'fresh'\"" 2>/dev/null || true
  su postgres -c "createdb -O fresh fresh"
  su postgres -c "psql -d fresh -c 'CREATE EXTENSION IF NOT EXISTS postgis'"
fi
if curl -sf http://localhost:1337/health >/dev/null; then
  echo "backend already running"
  exit 0
fi
setsid nohup node index.js > server.log 2>&1 < /dev/null &
echo $! > server.pid
for _ in $(seq 1 60); do
  if grep -q "parse-server running" server.log 2>/dev/null; then
    echo "backend running on http://localhost:1337/parse/"
    exit 0
  fi
  if ! kill -0 "$(cat server.pid)" 2>/dev/null; then break; fi
  sleep 1
done
cat server.log
echo "backend did not start" >&2
exit 1
