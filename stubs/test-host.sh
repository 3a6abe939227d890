#!/bin/sh
# Makes a test host of the project's own, a network namespace "computer" at 10.77.0.2 joined by a veth pair
# to this machine at 10.77.0.1 (both sides use port 8080), and runs the computer's stand-in there.
# Run as root: sh stubs/test-host.sh [name]; Ctrl-C stops the stand-in, the host stays for the next run.
set -e
if ! ip netns list | grep -qw computer; then
    ip netns add computer
    ip link add phone0 type veth peer name computer0
    ip link set computer0 netns computer
    ip addr add 10.77.0.1/24 dev phone0
    ip link set phone0 up
    ip netns exec computer ip addr add 10.77.0.2/24 dev computer0
    ip netns exec computer ip link set computer0 up
    ip netns exec computer ip link set lo up
fi
exec ip netns exec computer java "$(dirname "$0")/ComputerStandIn.java" "$@"
