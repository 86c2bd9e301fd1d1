#!/usr/bin/env bash
# Prepares Android inputs for javac/kotlinc/Robolectric (run by Maven in generate-sources):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}/
#  2. explodes their classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test)
#  3. runs Debian's aapt over src/main/res, stubs/res + every AAR's res: R.java for the manifest's package, the extra
#     packages given as $3 and every AAR's package, plus the resource APK that Robolectric loads.
#     Packages whose R the project holds itself (androidx/**/R.java, $4) get no generated R.
# usage: android-prep.sh <basedir> <build dir> <extra R packages, colon separated> <own R packages, colon separated>
set -euo pipefail
base=$1; out=$2; extra=${3:-}; own=":${4:-}:"
explode() {  # $1 = main|test, $2 = classes dir
  mkdir -p "$2"
  for f in "$out/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$out/aar/$1/$(basename "$f" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; (cd "$d" && jar xf "$f")
      # aapt2-era shorthand that aapt 1 rejects ("Found tag id where item is expected")
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && (cd "$2" && jar xf "$j")
      done
    fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode main "$out/classes"
explode test "$out/test-classes"

libs=(); pkgs=$extra
[ -d "$base/stubs/res" ] && libs+=(-S "$base/stubs/res")
for d in "$out"/aar/main/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # library code refers to <its package>.R, unless the project's own R copy stands for it
  [ -s "$d/R.txt" ] && [[ $own != *":$pkg:"* ]] && pkgs="${pkgs:+$pkgs:}$pkg"
  [ -d "$d/res" ] && libs+=(-S "$d/res")
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r" "$out/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" ${pkgs:+--extra-packages "$pkgs"} \
  -F "$out/aapt/resources.ap_"
