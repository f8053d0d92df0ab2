#!/bin/bash
# Compiles the app's Kotlin (src/main/java, stubs/) with the Android extensions plugin, leaving out the
# first-commit files still listed as pending in the pom. Java sources are given for reference; javac
# compiles them afterwards.
set -euo pipefail
B=$1; T=$2; PKG=$3; KCP=$4; APPCP=$5; EXT=$6; PENDING=$7
ARGS=$T/kotlinc.args
{
  echo "-no-stdlib"; echo "-no-reflect"; echo "-jvm-target"; echo "1.8"; echo "-nowarn"
  echo "-Xskip-metadata-version-check"; echo "-Xnullability-annotations=@android.annotation:warn"
  echo "-classpath"; echo "$APPCP:$T/aar-classes"
  echo "-d"; echo "$T/classes"
  echo "-Xplugin=$EXT"
  echo "-P"; echo "plugin:org.jetbrains.kotlin.android:package=$PKG"
  echo "-P"; echo "\"plugin:org.jetbrains.kotlin.android:variant=main;$B/src/main/res\""
  ( cd "$B" && find -H src/main/java stubs "$T/generated-sources/r" \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | sort ) |
    while read -r f; do
      case " $(echo $PENDING) " in *" ${f#src/main/java/} "*) ;; *) case "$f" in /*) echo "$f";; *) echo "$B/$f";; esac;; esac
    done
} > "$ARGS"
java -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "@$ARGS"
