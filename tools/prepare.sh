#!/bin/bash
# Build helper, run by Maven (exec-maven-plugin) before Kotlin compiles:
# unpacks the AAR libraries that Maven copied to target/aar/{main,test}, joins their classes into
# target/aar-main.jar / target/aar-test.jar, links app + library resources with Debian's aapt
# (R.java for every package, compiled into target/classes, and target/resources.ap_ for Robolectric),
# writes Robolectric's test_config.properties and remaps the kotlin-android-extensions plugin jar.
# Usage: tools/prepare.sh <AndroidManifest.xml> <res dir> <app package>
set -euo pipefail
manifest=$(realpath "$1") res=$(realpath "$2") package=$3
cd target
rm -rf aar-x r && mkdir -p aar-x r classes test-classes/com/android/tools
sources=() packages=()
for scope in main test; do
    mkdir -p aar-x/$scope-classes
    for aar in aar/$scope/*.aar; do
        lib=aar-x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$lib"
        for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d aar-x/$scope-classes
        done
        if [ -d "$lib/res" ]; then
            # Debian's aapt 10 rejects some newer resource XML: rewrite it into the older forms.
            find "$lib/res" -path '*/values*/*.xml' -exec perl -pi -e \
                's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
                 s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
            find "$lib/res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
            sources+=(-S "$lib/res")
        fi
        packages+=("$(grep -m1 -o 'package="[^"]*"' "$lib/AndroidManifest.xml" | cut -d'"' -f2)")
    done
    (cd aar-x/$scope-classes && rm -f ../../aar-$scope.jar && zip -qr ../../aar-$scope.jar .)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S "$res" "${sources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
find r -name R.java > r/files
javac -nowarn --release 8 -d classes @r/files
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$manifest" "$PWD/resources.ap_" "$package" > test-classes/com/android/tools/test_config.properties
java -cp tools/asm.jar:tools/asm-commons.jar ../tools/Remap.java tools/kotlin-android-extensions.jar tools/kotlin-android-extensions-remapped.jar
