#!/bin/bash
# Run by Maven (pom.xml): puts the androidx AARs' classes on the class paths, links the app's res/
# with theirs through Debian's aapt into one resource package, compiles their R classes and tells
# Robolectric where that package is. The app's own R.java stays as it is (res/values/public.xml).
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/gen
res=() pkgs=()
for a in $t/aar/test/*.aar; do
    n=$(basename $a .aar) d=$t/aar/x/$n
    rm -rf $d && unzip -qo $a -d $d
    out=$t/test-classes
    [ -f $t/aar/main/$n.aar ] && out=$t/classes
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
    if [ $out = $t/classes ] && [ -d $d/res ]; then
        # aapt1 does not know the shorthand <id name="x"/>
        grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S $d/res)
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ -J $t --custom-package ${pkgs[0]}
# Debian's aapt writes every --extra-packages R to the same file: copy the one R to each package
for p in "${pkgs[@]}"; do
    mkdir -p $t/gen/${p//.//} && sed "s/^package .*;/package $p;/" $t/R.java > $t/gen/${p//.//}/R.java
done
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf '%s\n' android_merged_manifest=$PWD/src/main/AndroidManifest.xml android_resource_apk=$t/app.ap_ \
    android_custom_package=com.soltara.alerta > $t/test-classes/com/android/tools/test_config.properties
