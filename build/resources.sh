#!/usr/bin/env bash
# Part of the build (run by pom.xml): unpacks the AAR dependencies onto the class path, links the
# app's and the AARs' resources with Debian's aapt into the R classes and the resource apk that
# Robolectric loads, writes Robolectric's test_config.properties and makes the level server
# stand-in's TLS key and trust stores.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar> <dir>
  rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"
}
classes() { # classes <unpacked aar> <class dir>
  [ -f "$1/classes.jar" ] && unzip -q -o "$1/classes.jar" -d "$2"
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  return 0
}

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/tmp

# The level server stand-in's self-signed certificate (its six hosts as names) and a trust store
# holding it, which the tests' JVM uses (pom.xml's argLine).
TLS=$T/tls
if [ ! -f $TLS/trust.p12 ]; then
  rm -rf $TLS; mkdir -p $TLS
  san=dns:levels-api.example,dns:level-store.example,dns:levels.example,dns:api.example
  san=$san,dns:maze.example,dns:storage.example,ip:127.0.0.1
  keytool -genkeypair -keystore $TLS/level-server.p12 -storetype PKCS12 -storepass levelserver \
    -alias level-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=levels.example -ext SAN=$san >/dev/null 2>&1
  keytool -exportcert -keystore $TLS/level-server.p12 -storepass levelserver -alias level-server \
    -file $TLS/level-server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $TLS/trust.p12 -storetype PKCS12 -storepass levelserver \
    -alias level-server -file $TLS/level-server.cer >/dev/null 2>&1
fi
stamp=$T/resources.ap_
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml build -newer $stamp | head -1)" ] \
   && [ -d $T/classes/androidx ]; then
  exit 0
fi

resdirs=(); packages=()
for aar in $T/aar-main/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unpack "$aar" "$d"
  classes "$d" $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not take some syntax of newer library resources: rewrite the unpacked copies.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar-main/$(basename "$aar")" ] && continue
  d=$T/aar-test-unpacked/$(basename "$aar" .aar)
  unpack "$aar" "$d"
  classes "$d" $T/test-classes
done

rm -f $T/resources.ap_
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${resdirs[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/aapt --output-text-symbols $T -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alrera.maze
PROPS
