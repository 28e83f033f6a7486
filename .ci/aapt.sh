#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the AARs, puts their classes on the class paths
# (androidx.test ones on the test class path), builds src/main/res with the AARs' resources
# through Debian's aapt into target/resources.ap_, and keeps the library R classes. The app's
# own R is the committed src/main/java/com/cf/driverstudent/R.java; res/values/public.xml pins
# each app resource to its number there.
set -euo pipefail
aars=$1 out=$2 fw=$3
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes" "$out"
res=() pkgs=()
for a in "$aars"/*.aar; do
  n=$(basename "$a" .aar) d=$t/aar-unpacked/$(basename "$a" .aar)
  case $n in androidx.test.*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
  fi
  [ "$dest" = "$t/test-classes" ] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$t/res" && cp -r "$root/src/main/res" "$t/res"
bash "$root/.ci/pin-res.sh" "$t/res" "$root/src/main/java/com/cf/driverstudent/R.java"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$t/res" "${res[@]}" -A "$root/src/main/assets" -I "$fw" \
  -J "$out" -F "$t/resources.ap_" --extra-packages "$extra"
rm -f "$out/com/cf/driverstudent/R.java"
