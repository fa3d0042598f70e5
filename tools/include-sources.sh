#!/usr/bin/env bash
# Links every source under SRC (src/main/java) into OUT, less the paths named in the pom's
# exclude list (property excluded.sources: one path relative to SRC a line, # starts a comment).
# OUT is what kotlinc and javac compile, so an excluded file stays out of both.
set -euo pipefail
SRC=$1 OUT=$2 LIST=$3
rm -rf "$OUT" && mkdir -p "$OUT"
excluded=$(printf '%s\n' "$LIST" | sed -e 's/#.*//' -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' | grep -v '^$' || true)
cd "$SRC"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort | while read -r f; do
  if ! grep -qxF "$f" <<<"$excluded"; then
    mkdir -p "$OUT/$(dirname "$f")" && ln -s "$PWD/$f" "$OUT/$f"
  fi
done
for f in $excluded; do [ -e "$f" ] || echo "include-sources: excluded path $f does not exist" >&2; done
echo "include-sources: $(find "$OUT" -type l | wc -l) sources, $(grep -c . <<<"$excluded" || true) excluded"
