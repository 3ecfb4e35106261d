#!/bin/bash
# Build step run by pom.xml before compiling: unpacks each AAR's classes onto the class path,
# makes R with Debian's aapt (the app's, com.vellelio.beepay's and each library package's) with
# the resource apk Robolectric reads, and the key pair the billing stand-in serves https with.
set -e
T=target; R=$T/generated-sources/r
rm -rf $T/aar-x $R; mkdir -p $T/aar-x $T/classes $R
res=; pk=com.vellelio.beepay
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d $T/classes; fi
  done
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_ --extra-packages $pk
rm -rf $T/classes/META-INF
# The first commit holds its own Manifest.java.
rm -f $R/com/elbeto/makook/Manifest.java
if [ ! -f $T/standin-trust.p12 ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=payservice.example \
    -ext SAN=dns:payservice.example -storetype PKCS12 -keystore $T/standin-key.p12 -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore $T/standin-key.p12 -storepass standin -file $T/standin.cer
  keytool -importcert -noprompt -alias standin -file $T/standin.cer -storetype PKCS12 \
    -keystore $T/standin-trust.p12 -storepass standin
fi
