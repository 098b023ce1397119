#!/usr/bin/env bash
# Unpacks every copied AAR to TARGET/aar/NAME/ and its classes.jar into TARGET/classes.
set -euo pipefail
target=$1
mkdir -p "$target/aar" "$target/classes"
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf "$target/aar/$name"
  mkdir -p "$target/aar/$name"
  (cd "$target/aar/$name" && jar xf "$f")
  if [ -f "$target/aar/$name/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$target/aar/$name/classes.jar")
  fi
done
rm -rf "$target/classes/META-INF"
