#!/usr/bin/env bash
# Build step: writes values/public.xml and values/ids.xml into a copy of res/ so that aapt gives
# every app resource the number that the committed R.java holds (numeric ids keep their values).
# Resources that R.java lacks get free numbers from aapt.
set -euo pipefail
res=$1 rjava=$2
table=$(awk '/public static final class /{t=$5} /static final int [A-Za-z0-9_]+=0x7f/{
  sub(/.*int /,""); sub(/;.*/,""); split($0,a,"="); print t, a[1], a[2]}' "$rjava")
defined=$(
  for f in "$res"/*/*; do
    d=$(basename "$(dirname "$f")"); t=${d%%-*}; b=$(basename "$f")
    [ "$t" = values ] && continue
    echo "$t ${b%%.*}"
  done
  cat "$res"/values*/*.xml | grep -oE '<(string|color|dimen|integer|bool|style|attr|string-array|array) name="[^"]+"' |
    sed -E 's/<(string-array|array) /<array /; s/<([a-z]+) name="([^"]+)"/\1 \2/'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" | sed 's#@+id/#id #'
)
ids=$(echo "$defined" | awk '$1=="id"{print $2}' | sort -u)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for i in $ids; do echo "  <item type=\"id\" name=\"$i\"/>"; done
  echo '</resources>'
} > "$res/values/ids.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR {num[$1" "$2]=$3; next}
    {n=$2; gsub(/\./,"_",n); if (($1" "n) in num) printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, num[$1" "n]}' \
    <(echo "$table") <(echo "$defined" | sort -u)
  echo '</resources>'
} > "$res/values/public.xml"
