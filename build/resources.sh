#!/bin/bash
# Run by the pom at generate-sources: puts the AARs' classes on the class path and links the app's
# and the libraries' resources with Debian's aapt (R.java for the app and each library, resource apk).
set -e
T=target; A=$T/aars; R=$T/generated-sources/r
rm -rf $A/x $R; mkdir -p $A/x $R $T/classes
pkgs=(); res=()
for f in $A/*.aar; do
	d=$A/x/$(basename $f .aar); unzip -qo $f -d $d
	[ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null
	if [ -d $d/res ]; then
		# aapt 1 reads neither <id name=".."/> in values nor forward "@id/" references in layouts
		find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
		find $d/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
		res+=(-S $d/res)
	fi
	[ -s $d/R.txt ] && pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -J $R -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}") -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$T/resources.ap_" \
	"android_merged_assets=$PWD/src/main/assets" "android_custom_package=com.brilazo.heroembarazo" \
	> $T/test-classes/com/android/tools/test_config.properties
