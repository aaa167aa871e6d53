#!/usr/bin/env bash
# Run by Maven before the tests: starts the API stand-in (stubs/api/ApiServer.java) in its own JVM
# and waits until it serves. It watches the Maven process that started it and exits with it.
set -euo pipefail
cd "$(dirname "$0")"
parent=$PPID
log=../../target/api-stand-in.log
mkdir -p ../../target
setsid java ApiServer.java --parent "$parent" > "$log" 2>&1 < /dev/null &
for i in $(seq 1 120); do
    grep -q "api stand-in ready" "$log" && exit 0
    sleep 0.5
done
echo "API stand-in did not start:" >&2
cat "$log" >&2
exit 1
