#!/bin/bash
# Generates R.java (app + every AAR package that has resources) and a resource APK for Robolectric,
# with Debian's aapt against Debian's framework-res.apk (API 29).
# args: <basedir> <build dir> <app package>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_DIR=$OUT/aar            # one sub dir per AAR
AARS=$OUT/aars              # AAR files copied by maven-dependency-plugin: main/ (compile scope), all/ (test scope too)
SAN_DIR=$OUT/aar-res        # sanitised copies of the AARs' res/ folders
GEN=$OUT/generated-sources/r
mkdir -p "$GEN" "$SAN_DIR" "$AAR_DIR" "$OUT/classes" "$OUT/test-classes"
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" "${@:3}"; else (cd "$2" && jar xf "$1" "${@:3}"); fi; }
# 1. unpack each AAR; put its classes.jar (and libs/*.jar) into target/classes, or target/test-classes
#    when only the test scope brings it
for f in "$AARS"/all/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  if [ ! -d "$AAR_DIR/$name" ]; then
    mkdir -p "$AAR_DIR/$name"; unz "$f" "$AAR_DIR/$name"
    dest=$OUT/test-classes; [ -e "$AARS/main/$name.aar" ] && dest=$OUT/classes
    for j in "$AAR_DIR/$name"/classes.jar "$AAR_DIR/$name"/libs/*.jar; do
      [ -e "$j" ] && unz "$j" "$dest"
      # several AARs name their Kotlin module file alike (rxbinding 3 and 4): keep each under its AAR's name
      if [ -e "$j" ] && command -v unzip >/dev/null; then
        for m in $(unzip -Z1 "$j" | grep '^META-INF/.*\.kotlin_module$' || true); do
          unzip -p "$j" "$m" > "$dest/META-INF/$name-${m#META-INF/}"
        done
      fi
    done
  fi
done
rm -f "$OUT/classes/module-info.class" "$OUT/test-classes/module-info.class"
if [ ! -f "$BASE/src/main/AndroidManifest.xml" ]; then echo "aapt: no src/main/AndroidManifest.xml, only AAR classes unpacked"; exit 0; fi
RES_ARGS=(); PKGS=()
for d in "$AAR_DIR"/*/; do
  name=$(basename "$d")
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # AARs whose resources are left out (their classes stay): AAPT_SKIP_RES, a regex on the AAR file name
  if [[ -n ${AAPT_SKIP_RES:-} && $name =~ $AAPT_SKIP_RES ]]; then continue; fi
  # support-library (com.android.support) resources clash with androidx ones in one namespace: skip them
  if [[ $pkg == android.support.* ]] && ls "$AAR_DIR" | grep -q '^core-1\.'; then continue; fi
  # copy, fixing what aapt v1 / the API 29 framework cannot read (see sanitize-res.py)
  python3 "$(dirname "$0")/sanitize-res.py" "$d/res" "$SAN_DIR/$name" 29
  RES_ARGS+=(-S "$SAN_DIR/$name"); PKGS+=("$pkg")
done
# more packages that get an R class (AAPT_EXTRA_PACKAGES, colon-separated), such as the support
# RecyclerView's: its resources are left out above, and the androidx RecyclerView's (same names) stand in
[ -n "${AAPT_EXTRA_PACKAGES:-}" ] && PKGS+=(${AAPT_EXTRA_PACKAGES//:/ })
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
# Robolectric reads this from the test class path (binary resources mode)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: R.java for $APP_PKG + ${#PKGS[@]} library packages"
