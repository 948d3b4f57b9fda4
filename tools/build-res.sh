#!/bin/bash
# Run by Maven at generate-sources (after copy-dependencies filled target/aar):
# unpacks every AndroidX .aar, puts its classes into target/classes, and runs Debian's aapt once,
# giving R.java (target/generated-sources/r) and the resource apk Robolectric loads (target/resources.ap_).
# ELAB_MANIFEST / ELAB_RES override the app's manifest and res dir (for trying the step alone).
set -euo pipefail
cd "$(dirname "$0")/.."
MANIFEST=${ELAB_MANIFEST:-src/main/AndroidManifest.xml}
RES=${ELAB_RES:-src/main/res}
FW=/usr/share/android-framework-res/framework-res.apk
T=target

# A fresh machine lacks these Debian packages.
missing=""
command -v aapt >/dev/null || missing="$missing aapt"
[ -f "$FW" ] || missing="$missing android-framework-res"
command -v unzip >/dev/null || missing="$missing unzip"
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

# Skip when no input changed since the last run and its outputs are all there.
if [ -f "$T/resources.ap_" ] && [ -d "$T/generated-sources/r" ] \
    && [ -f "$T/classes/androidx/appcompat/app/AppCompatActivity.class" ] \
    && [ -z "$(find "$MANIFEST" "$RES" "$T/aar" tools/build-res.sh pom.xml -newer "$T/resources.ap_" -print -quit)" ]; then
    echo "build-res: resources up to date"
    exit 0
fi

rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/aar-x/ids/values"
res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

# aapt 1 rejects two forms in the libraries' values: <id name="x"/> and format= on android: attrs.
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
    -e 's|\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*"[[:space:]]*name="android:|<attr name="android:|g'

# Forward @id references (material's layouts) need every @+id name declared up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$RES" "$T"/aar-x/*/res 2>/dev/null | sed 's|@+id/||' | sort -u \
        | sed 's|.*|    <item type="id" name="&"/>|'
    echo '</resources>'
} > "$T/aar-x/ids/values/ids.xml"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FW" -S "$RES" "${res[@]}" -S "$T/aar-x/ids" \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
