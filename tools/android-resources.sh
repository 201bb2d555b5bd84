#!/usr/bin/env bash
# generate-sources step of pom.xml: AARs -> class dirs, aapt -> R.java + target/resources.ap_, sources -> target/src.
set -euo pipefail
ALL=$1 T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/src $T/aars $T/shim
mkdir -p $T/src $T/aars $T/shim/res/values $T/classes $T/test-classes/com/android/tools
cp -r src/main/java/. $T/src/
[ ! -d stubs/android ] || cp -r stubs/android/. $T/src/
r=$T/src/com/renbevia
rm -f $r/servicesimpl/services/ImagePrefetchService.kt $r/servicesimpl/services/implementations/ImagePrefetchServiceImpl.kt \
  $r/repositoriesimpl/repositories/implementations/CachedImageUrlRepositoryImpl.kt $r/renbevia/trips/ComposableSingletonsPersonalTripsFragmentKt.kt

res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = main ] || out=$T/test-classes
  for a in $T/aar/$scope/*.aar; do
    n=$T/aars/$(basename "$a" .aar)
    unzip -qo "$a" -d "$n"
    for j in "$n"/classes.jar "$n"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $out; done
    [ $scope = main ] && [ -d "$n/res" ] || continue
    res+=(-S "$n/res")
    [ ! -s "$n/R.txt" ] || pkgs+=($(grep -o -m1 'package="[^"]*"' "$n/AndroidManifest.xml" | cut -d'"' -f2))
  done
done

# aapt v1 rejects these forms in library res
find $T/aars/*/res -path '*/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find $T/aars/*/res ! -path '*/values*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +

# framework resources newer than API 29: declare them at their real ids in a shim package "android"
aapt dump resources $FW | sed -n 's#.*spec resource 0x[0-9a-f]* android:\([^:]*\):.*#\1#p' | sort -u > $T/shim/have
grep -rhoE '(\?android:(attr/)?|@android:[a-z]+/|name="android:)[A-Za-z0-9_.]+|android:[A-Za-z0-9_]+=' src/main/res $T/aars/*/res \
  | sed -E 's#^(\?android:(attr/)?|name="android:)#attr/#; s#^@android:##; s#^android:(.*)=#attr/\1#' | sort -u | comm -23 - $T/shim/have > $T/shim/miss
for t in $(cut -d/ -f1 $T/shim/miss | sort -u); do
  javap -constants -cp "$ALL" "android.R\$$t" | sed -n "s#.* int \([A-Za-z0-9_]*\) = \([0-9]*\);#$t/\1 \2#p"
done | sort | join $T/shim/miss - | while read -r r id; do
  t=${r%/*} n=${r#*/}
  [ $t = attr ] && echo "<attr name=\"$n\"/>" || echo "<item type=\"$t\" name=\"$n\">#0000</item>"
  printf '<public type="%s" name="%s" id="0x%08x"/>\n' $t $n $id
done | sed '1i<resources>' | sed '$a</resources>' > $T/shim/res/values/public.xml
echo '<manifest package="android"/>' > $T/shim/AndroidManifest.xml
aapt package -f -x -M $T/shim/AndroidManifest.xml -S $T/shim/res -F $T/shim/shim.apk

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -I $T/shim/shim.apk --custom-package com.renbevia.renbevia --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/src -F $T/resources.ap_ 2> >(grep -v '^ResourceType W' >&2)
find $T/src -name R.java -exec perl -0777 -pi -e 's#/\*.*?\*/\s*##gs' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renbevia.renbevia
EOF
