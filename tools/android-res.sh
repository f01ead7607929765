#!/usr/bin/env bash
# Android "build step" for a Maven-only build (no Gradle, no Android SDK).
# Run by maven-antrun-plugin in the generate-sources phase, from the project root:
#   bash tools/android-res.sh <path of android-all jar>
# 1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#    and puts its classes.jar (+ libs/*.jar) into target/classes / target/test-classes;
# 2. builds a tiny "android" stub package holding the public framework resources that are newer
#    than API 29 (android:lStar, ...), with their real ids taken from android.R in android-all,
#    so that Debian's aapt (only the API 29 framework-res.apk is packaged) accepts current AARs;
# 3. compiles app + library resources into R.java (app packages + library packages) and a
#    resources apk for Robolectric, with AAPT_TOOL=aapt2 (default in the pom; pins every id of the
#    PINNED_R_FILES via --stable-ids) or AAPT_TOOL=aapt (v1; pins all but attr ids via public.xml);
# 4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

ANDROID_ALL_JAR="${1:?usage: android-res.sh <android-all.jar>}"

# ---- project settings ------------------------------------------------------------------
APP_PACKAGE=ru.jalnezo.simplex                         # manifest package (application id)
EXTRA_APP_PACKAGES="ru.jalnezo.simedpatientcommon ru.jalnezo.andromeda"  # more app R classes, same content
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
APP_ASSETS=src/main/assets
# hand-written R classes: their ids are pinned (public.xml) and aapt must not generate them
PINNED_R_FILES="src/main/java/androidx/cardview/R.java"
# -----------------------------------------------------------------------------------------

T=target
OUT=$T/android-res
GEN=$T/generated-sources/aapt
FW=/usr/share/android-framework-res/framework-res.apk

# ---- 0. tools --------------------------------------------------------------------------
if ! command -v aapt >/dev/null || ! command -v aapt2 >/dev/null || [ ! -f "$FW" ] || ! command -v unzip >/dev/null; then
  echo "android-res.sh: installing aapt android-framework-res unzip (Debian packages)" >&2
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq && $SUDO apt-get install -y -qq aapt android-framework-res unzip >&2
fi

mkdir -p "$OUT" "$GEN" "$T/classes" "$T/test-classes"

# ---- 1. AARs: unzip, put classes on the classpath ---------------------------------------
unpack_aars() { # $1 = main|test, $2 = classes dir
  local kind=$1 classes=$2 aar d
  [ -d "$T/aar/$kind" ] || return 0
  for aar in "$T/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; touch "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' \
        'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null
    done
  done
}
unpack_aars main "$T/classes"
unpack_aars test "$T/test-classes"

# ---- 2. framework stub for resources newer than API 29 -----------------------------------
STUB=$OUT/android-stub.apk
if [ ! -f "$STUB" ] || [ "$ANDROID_ALL_JAR" -nt "$STUB" ] || [ "$0" -nt "$STUB" ]; then
  rm -rf "$OUT/stub"; mkdir -p "$OUT/stub/res/values"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' \
    > "$OUT/stub/AndroidManifest.xml"
  aapt dump resources "$FW" 2>/dev/null \
    | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' | sort -u > "$OUT/stub/known29.txt"
  {
    echo '<resources>'
    for type in attr color dimen integer bool string id drawable; do
      javap -cp "$ANDROID_ALL_JAR" -constants "android.R\$$type" 2>/dev/null \
        | sed -n 's/^ *public static final int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);$/\1 \2/p' \
        | while read -r name id; do
            grep -qx "$type $name" "$OUT/stub/known29.txt" && continue
            hex=$(printf '0x%08x' "$id")
            case $type in
              attr)     echo "<attr name=\"$name\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>";;
              color)    echo "<color name=\"$name\">#ff000000</color>";;
              dimen)    echo "<dimen name=\"$name\">0dp</dimen>";;
              integer)  echo "<integer name=\"$name\">0</integer>";;
              bool)     echo "<bool name=\"$name\">false</bool>";;
              string)   echo "<string name=\"$name\">$name</string>";;
              id)       echo "<item type=\"id\" name=\"$name\"/>";;
              drawable) echo "<drawable name=\"$name\">#00000000</drawable>";;
            esac
            echo "<public type=\"$type\" name=\"$name\" id=\"$hex\"/>"
          done
    done
    echo '</resources>'
  } > "$OUT/stub/res/values/public.xml"
  aapt package -f -x -M "$OUT/stub/AndroidManifest.xml" -S "$OUT/stub/res" -F "$STUB"
  echo "android-res.sh: framework stub with $(grep -c '<public' "$OUT/stub/res/values/public.xml") resources newer than API 29"
fi

# ---- 3. resources --------------------------------------------------------------------------
# pinned ids: public.xml generated from the hand-written R classes
PIN=$OUT/pinned-res
rm -rf "$PIN"; mkdir -p "$PIN/values"
NO_R_PACKAGES=""
{
  echo '<resources>'
  for f in $PINNED_R_FILES; do
    NO_R_PACKAGES="$NO_R_PACKAGES $(sed -n 's/^ *package \([a-zA-Z0-9_.]*\);.*/\1/p' "$f")"
    # "public static final class attr {" ... "public static final int name = 0x7f...;" (decimal or hex)
    awk '
      /static final class [a-z]+ *\{/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
      type != "styleable" && type != "attr" && /static (final )?int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
        line = $0; sub(/.*int /, "", line); split(line, kv, /[ =;]+/); name = kv[1]; val = kv[2]
        if (val !~ /^0x/) val = sprintf("0x%08x", val + 0)
        if (type == "style") gsub(/_/, ".", name)
        printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, tolower(val)
      }' "$f"
  done
  echo '</resources>'
} > "$PIN/values/public.xml"

# library resource dirs (main AARs only), in dependency order of target/aar/main
LIB_RES_DIRS=(); LIB_PACKAGES=""
for d in "$T"/aar/main/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then LIB_RES_DIRS+=("$d/res"); fi
  # a library needs an R class if its R.txt is not empty
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then LIB_PACKAGES="$LIB_PACKAGES $pkg"; fi
done
EXTRA=""
for p in $EXTRA_APP_PACKAGES $LIB_PACKAGES; do
  case " $NO_R_PACKAGES " in *" $p "*) continue;; esac
  case ":$EXTRA:" in *":$p:"*) continue;; esac
  EXTRA="${EXTRA:+$EXTRA:}$p"
done

# rewrite aapt2-only syntax in library resources (see tools/SanitizeRes.java); cached
LIB_RES=$OUT/lib-res
if [ ! -f "$LIB_RES.stamp" ] || [ -n "$(find "$T/aar/main" tools/SanitizeRes.java -newer "$LIB_RES.stamp" -print -quit)" ]; then
  rm -rf "$LIB_RES"; mkdir -p "$LIB_RES"
  java tools/SanitizeRes.java "$LIB_RES" "${LIB_RES_DIRS[@]}"
  touch "$LIB_RES.stamp"
fi
LIB_RES_ARGS=(); for ((i = 0; i < ${#LIB_RES_DIRS[@]}; i++)); do LIB_RES_ARGS+=(-S "$LIB_RES/$i"); done

ASSET_ARGS=(); [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN"
if [ "${AAPT_TOOL:-aapt}" = aapt2 ]; then
  # Debian's aapt2 (same 'aapt' package): can pin every type, attr included (--stable-ids)
  sed -n 's/<public type="\([a-z]*\)" name="\([^"]*\)" id="\([^"]*\)"\/>/'"$APP_PACKAGE"':\1\/\2 = \3/p' \
    "$PIN/values/public.xml" > "$OUT/stable-ids.txt"
  for f in $PINNED_R_FILES; do
    awk -v pkg="$APP_PACKAGE" '
      /static final class [a-z]+ *\{/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
      type == "attr" && /static (final )?int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
        line = $0; sub(/.*int /, "", line); split(line, kv, /[ =;]+/); val = kv[2]
        if (val !~ /^0x/) val = sprintf("0x%08x", val + 0)
        printf "%s:attr/%s = %s\n", pkg, kv[1], tolower(val) }' "$f" >> "$OUT/stable-ids.txt"
  done
  rm -rf "$OUT/flat"; mkdir -p "$OUT/flat"
  aapt2 compile --dir "$APP_RES" -o "$OUT/flat/app.zip"
  OVERLAYS=()
  for ((i = ${#LIB_RES_DIRS[@]} - 1; i >= 0; i--)); do   # lowest priority first, app last
    aapt2 compile --dir "$LIB_RES/$i" -o "$OUT/flat/lib$i.zip"; OVERLAYS+=(-R "$OUT/flat/lib$i.zip")
  done
  aapt2 link -o "$OUT/resources.ap_" --manifest "$MANIFEST" -I "$FW" -I "$STUB" --auto-add-overlay \
    --no-version-vectors --stable-ids "$OUT/stable-ids.txt" --java "$GEN" --extra-packages "$EXTRA" \
    "${ASSET_ARGS[@]}" "${OVERLAYS[@]}" -R "$OUT/flat/app.zip"
else
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$PIN" -S "$APP_RES" "${LIB_RES_ARGS[@]}" \
  -I "$FW" -I "$STUB" \
  "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" 2>&1 | { grep -v -e '^ResourceType W' -e '^warning: Package not found for resource #010' || true; }
fi
# aapt's javadoc makes R.java ~5x bigger (100+ MB for ~40 packages): strip comments and blank lines
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s/\n\s*\n/\n/g'
# never let aapt's copy shadow a hand-written R
for p in $NO_R_PACKAGES; do rm -f "$GEN/${p//.//}/R.java"; done

# ---- 4. Robolectric build-system API ------------------------------------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-res.sh: R for $APP_PACKAGE:$EXTRA; resources: $OUT/resources.ap_"
