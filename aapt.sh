#!/bin/bash
# Unpacks the AAR dependencies, puts their classes beside the app's, and compiles the app's and the
# AARs' resources into one resource APK and R classes with Debian's aapt. The app's own library
# packages (com.welsalia.*) get their R classes from the same resources.
set -e
aar=$1; out=$2
mkdir -p $out/generated-sources/r $out/robolectric/com/android/tools $out/classes
res=(-S src/main/res); pk=(com.welsalia.base com.welsalia.common com.welsalia.huifualipay)
for f in $aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $out/classes -x 'META-INF/MANIFEST.MF'
  [ -d "$d/res" ] && { find $d/res -name "*.xml" -path "*values*" -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +; grep -rl 'android:lStar' $d/res | xargs -r sed -i '/android:lStar/d'; res+=(-S "$d/res"); }
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pk+=("$p")
done
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  ${assets} -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  -F $out/robolectric/resources.ap_ --extra-packages $extra
cat > $out/robolectric/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$out/robolectric/resources.ap_
android_custom_package=com.garnetor.bodysensingskippingrope
P
