#!/bin/sh
# STAND-IN for the DIABLO II connector (a host program): it records how the launcher started it.
echo "started in $PWD with: $*" >> "$(dirname "$0")/started.txt"
