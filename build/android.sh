#!/usr/bin/env bash
# Prepares the Android build: installs aapt and the framework resources where they are missing,
# gathers the listed sources, unpacks the AARs' classes and makes R with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get install -y aapt android-framework-res >/dev/null 2>&1 ||
        { $sudo apt-get update >/dev/null && $sudo apt-get install -y aapt android-framework-res >/dev/null; }
fi

# the first commit's files that are in the build, and every file added since
rm -rf $t/listed && mkdir -p $t/listed
(cd src/main/java && { grep -v '^#' ../../../build/sources.list || true
    find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | grep -vxF -f ../../../build/first-commit.list || true
} | sed "/^$/d" | xargs -r cp --parents -t ../../../$t/listed)

# AAR classes onto the class path of both compilers and the tests
mkdir -p $t/classes
for f in $t/aars/*.aar; do
    rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
done
# aapt 10 knows <item type="id"> only
sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/' $t/aars/*/res/values/values.xml
for aar in $t/aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
done

# resources: R in the app package, the AAR packages and each package the code imports R from
res=(-S src/main/res)
[ -d src/main/assets ] && res+=(-A src/main/assets)
pkgs="crop:filter:resources:text:widget:widgets"
for aar in $t/aars/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
