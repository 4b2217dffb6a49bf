#!/usr/bin/env bash
# Prepares AAR dependencies and compiles Android resources with Debian's aapt (v1).
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies put
#   runtime-scope AARs in target/aars/main and all AARs in target/aars/test.
# Produces: target/classes/**           (classes.jar + libs/*.jar of every main AAR)
#           target/test-classes/**      (classes.jar of test-only AARs, e.g. androidx.test:monitor)
#           target/generated-sources/r  (R.java for the app and for every AAR package)
#           target/resources.ap_        (resource apk: binary manifest, resources.arsc, res/, assets/)
#           target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
BASEDIR=$(cd "$1" && pwd); APP_PACKAGE="$2"
T="$BASEDIR/target"; MAIN="$BASEDIR/src/main"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

x() { # x <zip> <dir> : extract (unzip if present, else the JDK's jar tool)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
explode() { # explode <aar> <dir> : unzip an AAR into its own directory (once per version)
  local aar="$1" dir="$2"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; x "$aar" "$dir"; touch "$dir/.done"
  fi
}
addjars() { # addjars <dir> <classes-dir> : classes.jar and libs/*.jar onto the class path
  local j; for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$2"
  done; rm -rf "$2/META-INF/MANIFEST.MF"; return 0
}

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES=(-S "$MAIN/res"); PKGS=()
for aar in "$T"/aars/main/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"; explode "$aar" "$d"; addjars "$d" "$T/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$T/aars/main/$(basename "$aar")" ] || continue   # test-only AARs
  d="$T/aar/$(basename "$aar" .aar)"; explode "$aar" "$d"; addjars "$d" "$T/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$APP_PACKAGE\$" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$MAIN/assets" ] && ASSETS=(-A "$MAIN/assets")

# -S order = precedence (first wins): app res first, then libraries. --auto-add-overlay lets
# later -S dirs add new resources. -F writes the resource apk Robolectric loads (binary mode).
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  --custom-package "$APP_PACKAGE" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "aapt: $(( ${#RES[@]} / 2 )) res dirs, R for $APP_PACKAGE + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
