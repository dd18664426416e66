#!/bin/sh
# Starts the tool from TimeZoneInfo/, the folder it runs in; its parent gets LogFile.log,
# DirectorySearch.txt, SDKList.txt and Temp/. Build it first (see README.md).
NOGUI=${NOGUI:-false}
DISCOVERONLY=${DISCOVERONLY:-false}
SILENTPATCH=${SILENTPATCH:-false}
BACKWARDCOMPATIBILITY=${BACKWARDCOMPATIBILITY:-false}
cd "$(dirname "$0")/TimeZoneInfo" || exit 1
# The update empties Temp before it repacks a jar, but never makes it.
mkdir -p ../Temp
exec java -Dnogui="$NOGUI" -Ddiscoveronly="$DISCOVERONLY" -Dsilentpatch="$SILENTPATCH" \
	-Dbackwardcompatibility="$BACKWARDCOMPATIBILITY" -cp ../target/classes JTZUMain
