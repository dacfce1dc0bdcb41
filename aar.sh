#!/bin/sh
# Unpacks the AARs, jetified unless androidx, into target/classes and makes R with aapt.
set -e
T=target; C=$T/classes; mkdir -p $C $T/r $T/aar $T/test-classes/com/android/tools
for f in $(echo $1 | tr : ' '); do case $f in
  */androidx/*) cp $f $T/aar/;;
  *) M="$M,new FileMapping(new File(\"$f\"),new File(\"$T/aar/${f##*/}\"))";;
esac; done
jshell --class-path $2 <<E
import com.android.tools.build.jetifier.processor.*;
Processor.Companion.createProcessor3(com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(),false,false,false,false,false,null).transform(Set.of(${M#,}),true);
E
for f in $T/aar/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d; unzip -qo $d/classes.jar -d $C
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -m -J $T/r -F $T/res.apk --extra-packages ${P#:}
javac -d $C $(find $T/r src/main/java -name '*.java')
echo "android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/res.apk" > $T/test-classes/com/android/tools/test_config.properties
