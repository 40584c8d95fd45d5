#!/usr/bin/env bash
# Stand-in for the TAPO device, not its firmware: makes a pseudo-terminal pair with socat, whose
# program side is a link in /dev that jSerialComm lists as a port, and runs TapoDevice.java on
# the other side. Usage: stubs/tapo-device.sh [link, default /dev/ttyTAPO] [firmware VER]
set -eu
link=${1:-/dev/ttyTAPO}
dev=$(mktemp -u /tmp/tapo-device.XXXXXX)
socat pty,raw,echo=0,ignoreeof,link="$link" pty,raw,echo=0,ignoreeof,link="$dev" &
socat_pid=$!
trap 'kill $socat_pid 2>/dev/null; rm -f "$dev"' EXIT
for _ in $(seq 50); do [ -e "$link" ] && [ -e "$dev" ] && break; sleep 0.1; done
echo "TAPO device stand-in on $link"
java "$(dirname "$0")/TapoDevice.java" "$dev" ${2:+"$2"}
