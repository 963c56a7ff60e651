#!/usr/bin/env bash
# Android glue for a plain-Maven build (no Gradle, no Android SDK). Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin:build-classpath wrote target/aar/{main,test}.txt.
#  1. unpacks every resolved AAR: classes.jar (+ libs/*.jar) -> target/classes (compile/runtime AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor from Robolectric)
#  2. runs Debian's aapt once over the app's res/ and every AAR's res/, producing with one id space
#       target/generated-sources/r/**/R.java   (app package + one R per library package)
#       target/resources.ap_                     (resources.arsc + compiled XML + manifest + assets)
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASE=${1:?basedir}; cd "$BASE"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
X=$T/aar-x; rm -rf "$X"; mkdir -p "$X" $T/classes $T/test-classes

# class files only: no module-info / multi-release parts / manifests in an output dir
unjar() { unzip -q -o "$1" -d "$2" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/MANIFEST.MF' >/dev/null 2>&1; [ $? -le 11 ]; }
list() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

MAIN=$(list $T/aar/main.txt)
TEST_ONLY=$(list $T/aar/test.txt | grep -vxF -f <(echo "$MAIN") || true)
RES_ARGS=(); PKGS=(); N=0
for kind in main test; do
  if [ $kind = main ]; then LIST=$MAIN; OUT=$T/classes; else LIST=$TEST_ONLY; OUT=$T/test-classes; fi
  for aar in $LIST; do
    n=$(basename "$aar" .aar); d=$X/$n; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; N=$((N+1))
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$OUT"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$OUT"; done
    [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    grep -qx "${n%-*}" build/skip-res.txt 2>/dev/null && continue   # artifactId listed: classes only
    # aapt (v1) cannot read two aapt2-era spellings found in AAR res/values: rewrite them
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt2 accepts forward references to ids (@id/x before @+id/x); aapt (v1) does not
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")                       # pom order: earlier -S wins on duplicates
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  done
done
PKGS+=(com.prinoro.maps.customshapes)   # customshapes shares the app res/ (no library module)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN=$T/generated-sources/r; rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" \
  -F $T/resources.ap_
# Library R classes: aapt writes a full copy of the app's R for every extra package (~2 MB each,
# most of javac's time). Replace each with subclasses of the app's R inner classes: the JVM
# resolves a library's getstatic R$id.foo through the superclass, javac still sees constants.
APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$APP_R"
KINDS=$(sed -n -E 's/.*public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
for r in $(find "$GEN" -name R.java ! -path "$APP_R"); do
  pkg=$(sed -n 's/^package \(.*\);/\1/p' "$r")
  { echo "package $pkg;"; echo "public final class R {"
    for k in $KINDS; do echo "  public static class $k extends $APP_PKG.R.$k { }"; done; echo "}"; } > "$r"
done
echo "android-res: $N AARs unpacked; R.java for $APP_PKG + ${#PKGS[@]} library packages; $T/resources.ap_ written"

TC=$T/generated-test-resources/robolectric/com/android/tools; mkdir -p "$TC"
cat > "$TC/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
