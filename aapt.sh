#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes or, test-only ones, target/test-classes) and runs aapt,
# which makes R for the app and for each library that has resources, and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
main=$(tr ':' '\n' < $t/aar-main.txt)
res=() pkgs=() n=0
for aar in $(tr ':' '\n' < $t/aar-test.txt); do
  n=$((n + 1)); d=$t/aar/$n
  unzip -q -o "$aar" -d $d
  out=$t/test-classes
  if grep -qxF "$aar" <<< "$main"; then
    out=$t/classes
    [ -d $d/res ] && res+=(-S $d/res)
    [ -s $d/R.txt ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
  fi
  for jar in $d/classes.jar $d/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $out > /dev/null 2>&1; done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.vellatra.card
P
