#!/usr/bin/env bash
# Starts the back end on this machine, if it is not up yet: Debian's PostgreSQL cluster, with the
# app's role and database, and parse-server (index.js) on port 1337, installing its npm packages on
# first use. Waits for its health check.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund
health() {
  node -e "fetch('http://localhost:1337/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}
pg_ctlcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main start 2>/dev/null || true
sql() { runuser -u postgres -- psql -tAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'prang'")" = 1 ] || sql "CREATE ROLE prang LOGIN PASSWORD 'prang'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'prang'")" = 1 ] || sql "CREATE DATABASE prang OWNER prang"
if ! health; then
  nohup node index.js > parse-server.log 2>&1 &
  echo $! > parse-server.pid
fi
for _ in $(seq 90); do
  health && exit 0
  sleep 1
done
echo "parse-server did not answer its health check:" >&2
cat parse-server.log >&2
exit 1
