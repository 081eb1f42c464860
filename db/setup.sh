#!/usr/bin/env bash
# Makes PostgreSQL ready for this project, as root: installs Debian's postgresql when it is missing,
# starts its cluster, creates the role and database named in src/main/resources/db.properties when
# they are absent, and loads db/schema.sql. It can run again and again.
set -eu
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/db.properties; }
user=$(prop DB_USER) password=$(prop DB_PASSWORD) url=$(prop DB_URL)
database=${url##*/} host_port=${url#jdbc:postgresql://}
host_port=${host_port%%/*} host=${host_port%%:*} port=${host_port##*:}

if ! command -v pg_lsclusters >/dev/null || [ -z "$(pg_lsclusters -h)" ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
[[ $status == online* ]] || pg_ctlcluster "$version" "$cluster" start

runuser -u postgres -- psql -q -p "$port" -v ON_ERROR_STOP=1 -v user="$user" -v password="$password" -v database="$database" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'user', :'password')
	WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'user') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'database', :'user')
	WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'database') \gexec
SQL
PGPASSWORD=$password PGOPTIONS="-c client_min_messages=warning" psql -q -h "$host" -p "$port" -U "$user" -d "$database" -v ON_ERROR_STOP=1 -f db/schema.sql
