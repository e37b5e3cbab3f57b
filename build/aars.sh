#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go into target/classes (the test
# ones, androidx.test, into target/test-classes), and aapt compiles src/main/res with every AAR's
# res/ into R classes and the resource package that Robolectric loads. Skips what is up to date.
set -e
out=target
stamp=$out/res/resources.ap_
mkdir -p $out/unpacked $out/classes $out/test-classes $out/generated-sources/r $out/res
resdirs=()
packages=()
for aar in $out/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        dest=$out/classes
        case "$name" in androidx.test.*) dest=$out/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $out/aars -newer "$stamp" | head -n 1)" ]; then
    exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resdirs[@]}" --extra-packages "$extra" \
    -J $out/generated-sources/r -F "$stamp"
