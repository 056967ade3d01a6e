#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied the AARs to target/aar/main (compile scope) and target/aar/all (every scope).
#  1. unzips every AAR; its classes.jar + libs/*.jar go into target/classes, those of
#     test-only AARs (androidx.test:monitor, espresso-idling-resource) into target/test-classes;
#  2. runs aapt over the app's res + every compile-scope AAR's res (+ src/main/assets) into
#     target/resources.ap_, and writes R.java for the app package and every library package
#     that ships an R class (non-empty R.txt) to target/generated-sources/r.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
die() { echo "prepare-android.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "'$AAPT' not found (apt-get install -y aapt)"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing (apt-get install -y android-framework-res)"

rm -rf "$T/aar/exploded" "$T/generated-sources/r"
mkdir -p "$T/aar/exploded" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

libs=()   # "<lines in R.txt> <exploded dir>" for each compile-scope AAR
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/exploded/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -e "$T/aar/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  if [ "$out" = "$T/classes" ]; then
    n=0; if [ -f "$dir/R.txt" ]; then n=$(wc -l < "$dir/R.txt"); fi
    libs+=("$n $dir")
  fi
done

# A library's R.txt lists its own and its dependencies' resources, so sorting by R.txt size
# (largest first) puts consumers before their dependencies; aapt gives earlier -S priority.
res_args=(); pkgs=()
while read -r n dir; do
  [ -n "$dir" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ "$n" -gt 0 ]; then
    pkg=$(grep -o -m1 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2) || pkg=
    [ -n "$pkg" ] || die "no package attribute in $dir/AndroidManifest.xml"
    pkgs+=("$pkg")
  fi
done < <(printf '%s\n' "${libs[@]}" | sort -k1,1nr -k2)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "prepare-android.sh: ${#libs[@]} AARs, $(( ${#res_args[@]} / 2 )) with res, R.java for app + $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages"

# TLS key of the server stubs (stubs/server): the tests trust it and the stubs serve it.
if [ ! -f "$T/stub.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=weatherapi.example \
    -ext SAN=dns:weatherapi.example,dns:ipfind.co,dns:newsapi.org,dns:ads.example \
    -keystore "$T/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
fi
