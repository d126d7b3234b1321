#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks each AAR that Maven copied to target/aar (its classes go
# to target/classes), then makes R and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")"
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S target/aar/com.android.support.appcompat-v7/res -S target/aar/com.android.support.support-compat/res \
  -S target/aar/com.android.support.coordinatorlayout/res \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
