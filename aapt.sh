#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths (main AARs into
# target/classes, test AARs into target/test-classes), compiles the resources with Debian's aapt
# and writes Robolectric's test_config.properties.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/aar" "$t/generated-sources/aapt" "$t/test-classes/com/android/tools" "$t/aapt"
res=() packages=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$out"
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt 1 knows neither aapt2's <id name=".."/> nor android:lStar (API 31).
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# aapt 1 rejects manifest attributes newer than API 29; Robolectric reads the original.
sed 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$t/aapt/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
# The app's R.java is the hand-written one in src/main/java.
rm "$t/generated-sources/aapt/io/github/quatetix/weather/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=io.github.quatetix.weather
END
