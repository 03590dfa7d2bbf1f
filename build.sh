#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that it copied to target/aars, puts their classes
# on the class path (target/classes), makes R for the app and each library with aapt, and writes
# the resource package and the config with which Robolectric finds the app. Also makes the stand-in
# server's own certificate for takaserver.example, which the tests' JVM trusts.
set -e
cd target
mkdir -p aar classes test-classes/com/android/tools gen
S= P=
for a in aars/*.aar; do
  d=aar/$(basename $a .aar)
  rm -rf $d && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d classes; fi; done
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
M=$(cd ../src/main && pwd)
aapt package -f -m --auto-add-overlay --no-crunch -M $M/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S $M/res $S -J gen \
  --extra-packages ${P#:} -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$M/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.lanratra.takaincome
END
[ -f takaserver.p12 ] || keytool -genkeypair -alias takaserver -keyalg RSA -validity 3650 \
  -dname CN=takaserver.example -ext SAN=dns:takaserver.example \
  -storetype PKCS12 -keystore takaserver.p12 -storepass takaserver
