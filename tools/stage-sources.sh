#!/bin/bash
# Copies src/main/java into <build dir>/staged/java, less the files that README.md lists under
# "Files left out of the build" (lines of the form "- `src/main/java/...`"): the staged build.
# args: <basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
DEST=$OUT/staged/java
rm -rf "$DEST"; mkdir -p "$DEST"
cp -r "$BASE/src/main/java/." "$DEST/"
n=0
while read -r f; do
  rm -f "$DEST/${f#src/main/java/}"; n=$((n+1))
done < <(sed -n '/^## Files left out of the build/,/^## /p' "$BASE/README.md" | sed -n 's/^- `\(src\/main\/java\/[^`]*\)`.*/\1/p')
echo "staged sources: $n files left out (README.md)"
