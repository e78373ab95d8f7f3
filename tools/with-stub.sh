#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server.js) on a free port of 127.0.0.1, runs the given command
# with -Dmeldarix.api=<its API URL> appended, stops the stand-in and exits with the command's status.
#   tools/with-stub.sh mvn -B test
# STUB_ARGS adds options for the stand-in (default: quick research steps, quiet log).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d stubs/node_modules ] || (cd stubs && npm ci --no-audit --no-fund)
mkdir -p target
log=target/stub-$$.log
: > "$log"
node stubs/server.js --port 0 ${STUB_ARGS:---step-ms 200 --quiet} > "$log" 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  port=$(sed -n 's|^LISTENING http://127.0.0.1:\([0-9]*\).*|\1|p' "$log")
  [ -n "$port" ] && break
  kill -0 $stub 2>/dev/null || { cat "$log"; exit 1; }
  sleep 0.1
done
[ -n "$port" ] || { echo "the stand-in did not start" >&2; cat "$log"; exit 1; }
"$@" "-Dmeldarix.api=http://127.0.0.1:$port/api/"
