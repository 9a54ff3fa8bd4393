#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that dependency:copy-dependencies
# copied on the class paths, and makes R for the app and each library, and the resource apk that
# Robolectric reads, with Debian's aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/unpacked
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    dir=$t/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d $t/classes
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d $t/classes; done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# AARs only the tests use (androidx.test monitor and the like): classes on the test class path.
for aar in $t/test-aars/*.aar; do
    [ -e "$t/aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > $t/unpacked/test.jar
    unzip -q -o $t/unpacked/test.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.norrotra.bestsaladrecipes
EOF
