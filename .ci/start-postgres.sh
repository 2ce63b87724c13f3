#!/usr/bin/env bash
# Starts the local PostgreSQL cluster on loopback and gives the postgres role the password the
# tests use (postgres/postgres on localhost:5432); the tests create their own databases.
set -euo pipefail
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main" || pg_createcluster "$ver" main >/dev/null
pg_ctlcluster "$ver" main start 2>/dev/null || true
for i in $(seq 1 30); do pg_isready -h localhost -q && break; sleep 1; done
su postgres -c "psql -q -c \"ALTER USER postgres PASSWORD 'postgres'\""
