#!/bin/bash
# Run by Maven at generate-sources (pom.xml). Unpacks the support libraries' AARs (their classes go
# into target/classes, their res into aapt), makes R for the app and every library with Debian's
# aapt, and packs the resources and assets into target/resources.apk, which Robolectric reads.
# Test-scope AARs (Robolectric's androidx.test) only get their classes.jar copied out.
set -e
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-aar
res=()
packages=()
for aar in $t/aar-files/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.apk
for aar in $t/test-aar-files/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $t/test-aar/$(basename "$aar" .aar).jar
done
# The small app that the tests and the start install on the host.
aapt package -f -M src/test/apk/AndroidManifest.xml -S src/test/apk/res -I $framework -F $t/sample.apk
