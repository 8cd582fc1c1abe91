#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after it has copied the AARs into target/aar:
# unpacks each one, puts its classes on the class path (target/classes) and compiles the app's resources with
# those of the AARs through Debian's aapt, which writes R.java for the app and for every library
# package that has resources (androidx.cardview's R is given in src/main/java), and the resource
# package that Robolectric loads (target/resources.ap_, named in src/test/resources).
# Usage: bash build/resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
mkdir -p target/classes target/generated-sources/r

res=(-S src/main/res)
packages=()
for file in target/aar/*.aar; do
    aar=${file%.aar}/
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$aar"res ]; then
        # aapt knows ids declared as <item type="id">, not the newer <id> tag.
        find "$aar"res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$aar"res)
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
    if [ -s "$aar"R.txt ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J target/generated-sources/r --extra-packages "$extra" \
    -F target/resources.ap_
