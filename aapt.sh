#!/bin/bash
# Links the app's resources with those of the support AARs, writes the R classes and the resource APK.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS=""
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${PKGS#:} -J $T/generated-sources/r -F $T/resources.ap_
for a in $T/test-aars/*.aar; do unzip -p $a classes.jar > $T/t.jar; (cd $T/test-classes && unzip -qo ../t.jar -x 'META-INF/*'); done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talbedor
P
