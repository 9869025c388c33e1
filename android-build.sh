#!/usr/bin/env bash
# Android-ish build steps that Maven cannot do by itself. Run by exec-maven-plugin:
#   android-build.sh main   (compile phase)      : unpack AARs, aapt -> R.java + resources.ap_, kotlinc (+KAE plugin), javac R.java
#   android-build.sh test   (test-compile phase) : unpack test AARs, TLS fixtures, kotlinc tests
# Inputs written earlier by maven-dependency-plugin:
#   target/android/classpath-main.txt, target/android/classpath-test.txt (build-classpath)
#   target/kotlinc/*.jar (kotlin-compiler-embeddable + runtime deps), target/kotlinc-plugins/kotlin-android-extensions-*.jar
set -euo pipefail

MODE="${1:?usage: android-build.sh main|test}"
BASEDIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
cd "$BASEDIR"

APP_PKG=com.galrelix.milopayplus
EXTRA_PKGS=app.util:awesome.fusion
T="$BASEDIR/target"
A="$T/android"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
JVM_TARGET=1.8
STOREPASS="${TLS_STOREPASS:-changeit}"
# the backend's host names (BACKEND.md); all point at the stand-in on 127.0.0.1
HTTPS_HOSTS="rechargeportal.example api-host.example service.example recharge.example recharge-portal.example backend.example remittance-api.example remit-api.example wallet.example wallet-service.example"
TEST_COMPILE_EXCLUDE='/test-parameter-injector-[^/]*[.]jar$|/test_monitor-[^/]*/|/espresso_espresso-idling-resource-[^/]*/'

log() { echo "[android-build:$MODE] $*"; }

KOTLINC_CP="$(ls -1 "$T"/kotlinc/*.jar | paste -sd: -)"
KAE_JAR="$(ls -1 "$T"/kotlinc-plugins/kotlin-android-extensions-*.jar | head -n1)"

# kotlinc <classpath> <output dir> <sources...>: Kotlin 1.7 with the Android Extensions plugin over the app's layouts
kotlinc() {
  local cp="$1" out="$2"; shift 2
  java -Xmx1536m -Xss4m -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
      -no-stdlib -no-reflect -jvm-target "$JVM_TARGET" -language-version 1.7 -api-version 1.7 \
      -nowarn -Xnullability-annotations=@android.annotation:warn \
      -classpath "$cp" -d "$out" \
      -Xplugin="$KAE_JAR" \
      -P "plugin:org.jetbrains.kotlin.android:package=$APP_PKG" \
      -P "plugin:org.jetbrains.kotlin.android:variant=main;$BASEDIR/src/main/res" \
      "$@"
}

# unpack_aars <classpath-file>: sets JARS (plain jars + every AAR's classes.jar/libs/*.jar, in classpath order),
# AAR_RES (res dirs), AAR_PKGS (manifest packages), AAR_ASSETS; extracts AAR classes into target/aar-classes (runtime)
unpack_aars() {
  local cpfile="$1" entry name dir pkg j
  JARS=(); AAR_RES=(); AAR_PKGS=(); AAR_ASSETS=()
  mkdir -p "$T/aars" "$T/aar-classes"
  IFS=: read -r -a entries < "$cpfile" || true   # file has no trailing newline
  for entry in "${entries[@]}"; do
    [ -n "$entry" ] || continue
    case "$entry" in
      *.aar)
        # <repo>/<group path>/<artifactId>/<version>/<artifactId>-<version>.aar -> unique dir name
        name="$(basename "$(dirname "$(dirname "$(dirname "$entry")")")")_$(basename "$entry" .aar)"
        dir="$T/aars/$name"
        if [ ! -f "$dir/.unpacked" ] || [ "$entry" -nt "$dir/.unpacked" ]; then
          rm -rf "$dir"; mkdir -p "$dir"
          unzip -q -o "$entry" -d "$dir"
          # classes for the test runtime (single classpath dir for surefire)
          for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$T/aar-classes"
          done
          # aapt2-only shorthand <id name="x"/> (AARs from ~2021 on, e.g. savedstate 1.1.0) -> aapt v1 form
          if [ -d "$dir/res" ]; then
            grep -rlE '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
          fi
          touch "$dir/.unpacked"
        fi
        [ -f "$dir/classes.jar" ] && JARS+=("$dir/classes.jar")
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && JARS+=("$j"); done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then AAR_RES+=("$dir/res"); fi
        if [ -d "$dir/assets" ]; then AAR_ASSETS+=("$dir/assets"); fi
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)"
        [ -n "$pkg" ] && AAR_PKGS+=("$pkg")
        ;;
      */android-all-*.jar)
        # android-all 15 carries jarjar'd kotlin-stdlib *.kotlin_module files with metadata 1.9.0, which
        # Kotlin 1.7.22 rejects ("incompatible version of Kotlin"); compile against a copy without them.
        if [ ! -f "$A/android-api.jar" ] || [ "$entry" -nt "$A/android-api.jar" ]; then
          mkdir -p "$A"; cp "$entry" "$A/android-api.jar.tmp"
          zip -q -d "$A/android-api.jar.tmp" 'META-INF/*.kotlin_module' >/dev/null
          mv "$A/android-api.jar.tmp" "$A/android-api.jar"
        fi
        JARS+=("$A/android-api.jar") ;;
      *) JARS+=("$entry") ;;
    esac
  done
}

build_main() {
  local t0=$SECONDS
  unpack_aars "$A/classpath-main.txt"
  log "AARs: ${#AAR_RES[@]} with resources, ${#JARS[@]} classpath jars"

  # ---- merged assets (app + AARs) ----
  rm -rf "$A/assets"; mkdir -p "$A/assets"
  local d
  for d in "${AAR_ASSETS[@]}"; do cp -r "$d/." "$A/assets/"; done
  [ -d src/main/assets ] && cp -r src/main/assets/. "$A/assets/"

  # ---- aapt (v1) : R.java for app + every AAR package, binary resources for Robolectric ----
  local extra res_args=() p
  extra="$(printf '%s\n' "${AAR_PKGS[@]}" ${EXTRA_PKGS//:/ } | grep -vx "$APP_PKG" | awk '!seen[$0]++' | paste -sd: -)"
  for d in "${AAR_RES[@]}"; do res_args+=(-S "$d"); done
  # aapt v1 cannot resolve forward "@id/x" references to an id that is only created later by "@+id/x"
  # (AARs built with aapt2 rely on that, e.g. materialdrawer's ConstraintLayout layouts), so pre-declare
  # every @+id found in app + AAR resources as <item type="id"> in a generated lowest-priority overlay.
  rm -rf "$A/res-ids"; mkdir -p "$A/res-ids/values"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${AAR_RES[@]}" | sed 's|@+id/||' | sort -u \
      | sed 's|.*|    <item type="id" name="&"/>|'
    echo '</resources>'
  } > "$A/res-ids/values/ids.xml"
  res_args+=(-S "$A/res-ids")
  rm -rf "$A/gen"; mkdir -p "$A/gen"
  cp src/main/AndroidManifest.xml "$A/AndroidManifest.xml"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
      -M "$A/AndroidManifest.xml" \
      -S src/main/res "${res_args[@]}" \
      -A "$A/assets" \
      -I "$FRAMEWORK_RES" \
      --extra-packages "$extra" \
      -J "$A/gen" \
      --output-text-symbols "$A" \
      -F "$A/resources.ap_"
  log "aapt done ($((SECONDS - t0))s)"
  [ -z "${AAPT_ONLY:-}" ] || return 0

  # ---- Kotlin (with Kotlin Android Extensions synthetic views) ----
  local cp
  cp="$(printf '%s\n' "${JARS[@]}" | paste -sd: -)"
  rm -rf "$T/classes"; mkdir -p "$T/classes"
  kotlinc "$cp" "$T/classes" src/main/java stubs "$A/gen"
  log "kotlinc done ($((SECONDS - t0))s)"

  # ---- javac: generated R.java (+ any Java sources) ----
  local javas=()
  mapfile -t javas < <(find "$A/gen" src/main/java stubs -name '*.java' 2>/dev/null)
  javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" -cp "$T/classes:$cp" "${javas[@]}" 2>&1 \
      | grep -v -E '^(warning: \[options\]|Note:|1 warning)' || true
  [ -f "$T/classes/com/galrelix/milopayplus/R.class" ] || { echo "javac failed" >&2; exit 1; }
  log "javac done ($((SECONDS - t0))s)"
}

tls_fixtures() {
  # keystore/truststore/hosts for the backend stand-in (stubs/backend), generated at build time; nothing binary committed
  local d="$T/tls" h san=""
  mkdir -p "$d"
  for h in $HTTPS_HOSTS; do san="${san:+$san,}dns:$h"; done
  if [ ! -f "$d/truststore.jks" ] || [ "$(cat "$d/san" 2>/dev/null)" != "$san" ]; then
    rm -f "$d"/*
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=backend.example" -ext "SAN=$san" \
        -keystore "$d/server.p12" -storetype PKCS12 -storepass "$STOREPASS" -keypass "$STOREPASS" 2>/dev/null
    keytool -exportcert -rfc -alias backend -keystore "$d/server.p12" -storepass "$STOREPASS" -file "$d/backend.crt" 2>/dev/null
    keytool -importcert -noprompt -alias backend -file "$d/backend.crt" \
        -keystore "$d/truststore.jks" -storetype JKS -storepass "$STOREPASS" 2>/dev/null
    echo "$san" > "$d/san"
  fi
  for h in $HTTPS_HOSTS; do echo "${BACKEND_IP:-127.0.0.1} $h"; done > "$d/hosts"
}

build_test() {
  local t0=$SECONDS
  unpack_aars "$A/classpath-test.txt"   # also extracts test-scope AARs (androidx.test monitor, ...) into aar-classes
  tls_fixtures
  mkdir -p "$T/test-classes"
  # Robolectric 4.18.1 drags in Kotlin-2.x-era jars (androidx.test:monitor 1.8.0: metadata 1.9.0,
  # test-parameter-injector 1.25: metadata 2.2.0). Kotlin 1.7.22 rejects their *.kotlin_module files
  # (and -Xskip-metadata-version-check crashes parsing the 2.2 one), so they are left off the
  # *compile* classpath only; they stay on the surefire runtime classpath.
  local cp
  cp="$T/classes:$(printf '%s\n' "${JARS[@]}" | grep -vE "$TEST_COMPILE_EXCLUDE" | paste -sd: -)"
  kotlinc "$cp" "$T/test-classes" src/test/kotlin
  log "kotlinc tests done ($((SECONDS - t0))s)"
}

case "$MODE" in
  main) build_main ;;
  test) build_test ;;
  *) echo "unknown mode $MODE" >&2; exit 2 ;;
esac
