#!/bin/bash
# Invoked by exec-maven-plugin in the compile phase, before javac: compiles the app's Kotlin sources
# (src/main/java, stubs, R) with the kotlin-android-extensions plugin in a JVM of its own. Inside
# Maven's process kotlinc's class reader can't resolve nested classes of the extracted AAR classes,
# and its old reader refuses Throwable.printStackTrace(); a forked kotlinc does both. kotlinc leaves its
# own output folder off the class path, so it writes to target/kotlin-classes, copied into
# target/classes (where the AAR classes are) for javac and the tests.
set -euo pipefail
BASEDIR="$1"; PKG="$2"; CLASSPATH="$3"
T="$BASEDIR/target"; TOOLS="$T/kotlin-plugins/tools"; V=1.7.20
COMPILER="$TOOLS/kotlin-compiler-$V.jar:$TOOLS/kotlin-stdlib-$V.jar:$TOOLS/kotlin-script-runtime-$V.jar:$TOOLS/kotlin-reflect-$V.jar"
COMPILER="$COMPILER:$TOOLS/trove4j-1.0.20200330.jar:$TOOLS/annotations-13.0.jar"
rm -rf "$T/kotlin-classes"
java -cp "$COMPILER" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect \
  -module-name ixvator -jvm-target 1.8 \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$T/kotlin-plugins/kotlin-android-extensions-unshaded.jar" \
  -P "plugin:org.jetbrains.kotlin.android:package=$PKG" \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$BASEDIR/src/main/res" \
  -cp "$CLASSPATH" -d "$T/kotlin-classes" "$BASEDIR/src/main/java" "$BASEDIR/stubs" "$T/generated-sources/r"
cp -r "$T/kotlin-classes/." "$T/classes/"
