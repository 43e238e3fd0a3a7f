#!/bin/bash
# usage: stage-sources.sh SRC DEST EXCLUDES_FILE [STUBS_DIR]
# Copies SRC to DEST, leaving out every path listed in EXCLUDES_FILE (one path relative to SRC a line; # comments),
# then adds STUBS_DIR (the stand-ins for outside code that no package serves), if it exists.
set -euo pipefail
src=$1 dest=$2 excl=$3 stubs=${4:-}
rm -rf "$dest"; mkdir -p "$dest"
grep -vE '^\s*(#|$)' "$excl" | sed 's#^#./#' > "$dest.excl" || true
tar -C "$src" --anchored -X "$dest.excl" -cf - . | tar -C "$dest" -xf -
if [ -n "$stubs" ] && [ -d "$stubs" ]; then cp -r "$stubs"/. "$dest"/; fi
echo "staged $(find "$dest" -type f | wc -l) source files, excluded $(wc -l < "$dest.excl")"
