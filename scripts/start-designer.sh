#!/usr/bin/env bash
# Starts the designer: builds the plug-in bundle, assembles an Eclipse 4.34 IDE from Maven Central bundles
# with the plug-in in run/eclipse, imports the example project into the workspace run/workspace and starts
# the IDE on it, under Xvfb when there is no DISPLAY, with the licence-server stand-in (it refuses every key)
# running beside it. Arguments are passed on to Eclipse.
#   scripts/start-designer.sh --check   starts it headless on a fresh workspace, starts the plug-in's bundle
#                                       from the OSGi console and checks that it resolved and its activator ran.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=$PWD/run
BUNDLE=$PWD/001_com/target/com.vaadin.designer2_2.0.0.qualifier
CHECK=false
[ "${1:-}" = --check ] && CHECK=true && shift

packages=()
for p in xvfb xauth libgtk-3-0 libwebkit2gtk-4.1-0 chromium desktop-file-utils; do
    dpkg -s "$p" >/dev/null 2>&1 || packages+=("$p")
done
if [ ${#packages[@]} -gt 0 ]; then
    SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
    $SUDO apt-get update -q
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends "${packages[@]}"
fi
# The system's web browser (chromium, the handler of web links that desktop-file-utils registers) runs
# as root only without its sandbox: Debian's launcher reads its default flags from /etc/chromium.d
if [ "$(id -u)" -eq 0 ] && [ ! -e /etc/chromium.d/root-no-sandbox ]; then
    echo 'export CHROMIUM_FLAGS="$CHROMIUM_FLAGS --no-sandbox"' > /etc/chromium.d/root-no-sandbox
fi

# The plug-in bundle (CI's mvn verify has built it before the check)
if ! $CHECK || [ ! -d "$BUNDLE" ]; then
    mvn -B -q package -DskipTests -pl 001_com -am
fi
# The IDE
mvn -B -q -f scripts/ide/pom.xml package
python3 scripts/assemble-eclipse.py scripts/ide/target/jars "$RUN/eclipse" "$BUNDLE"
PLUGINS=$RUN/eclipse/plugins
LAUNCHER=$(ls "$PLUGINS"/org.eclipse.equinox.launcher_*.jar)

# The workspace with the example project and its Vaadin jars
WORKSPACE=$RUN/workspace
$CHECK && WORKSPACE=$RUN/check-workspace && rm -rf "$WORKSPACE"
if [ ! -d "$WORKSPACE/example" ]; then
    mkdir -p "$WORKSPACE"
    cp -r example "$WORKSPACE/example"
    rm "$WORKSPACE/example/pom.xml"
    mkdir -p "$WORKSPACE/example/src/main/java" "$WORKSPACE/example/src/main/resources"
fi
mvn -B -q -f example/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -DincludeScope=compile -DoutputDirectory="$WORKSPACE/example/lib"
if [ ! -d "$WORKSPACE/.metadata/.plugins/org.eclipse.core.resources/.projects/example" ]; then
    java -cp "$(ls "$PLUGINS"/org.eclipse.osgi_*.jar)" scripts/ImportProject.java \
        "$RUN/eclipse/configuration" "$WORKSPACE" example
fi

# The licence server the plug-in asks: its stand-in, which refuses every key, on a free port
java -cp "$BUNDLE/lib/designer2-stubs.jar" licenseserver.LicenseServerStandIn 0 > "$RUN/license-server.log" &
LICENSE_SERVER=$!
trap 'kill $LICENSE_SERVER' EXIT
until grep -q "http://localhost:" "$RUN/license-server.log"; do kill -0 $LICENSE_SERVER; sleep 0.2; done
LICENSE_URL=$(grep -o "http://localhost:[0-9]*" "$RUN/license-server.log")/license

eclipse=(java -Xmx2g -Dcom.vaadin.designer2.licenseServerUrl="$LICENSE_URL" -jar "$LAUNCHER"
         -configuration "$RUN/eclipse/configuration" -data "$WORKSPACE" -consoleLog -nosplash
         -perspective org.eclipse.jdt.ui.JavaPerspective)
$CHECK && eclipse=(timeout 300 "${eclipse[@]}" -console)
[ -z "${DISPLAY:-}" ] && eclipse=(xvfb-run -a -s "-screen 0 1280x800x24" "${eclipse[@]}")
if ! $CHECK; then
    "${eclipse[@]}" "$@"
    exit
fi

# The check: once the workbench has opened the Java perspective, start the bundle, read its state, stop
LOG=$RUN/check.log
console() {
    for _ in $(seq 90); do
        sleep 2
        grep -q "ACTIVE *org.eclipse.jdt.ui_" "$LOG" && break
        echo "ss org.eclipse.jdt.ui"
    done
    echo "ss com.vaadin.designer2"
    echo "equinox:start com.vaadin.designer2"
    sleep 10
    echo "ss com.vaadin.designer2"
    sleep 2
    printf 'close\ny\n'
    sleep 30
}
: > "$LOG"
"${eclipse[@]}" < <(console) > "$LOG" 2>&1 || true
grep -E -A1 "com\.vaadin\.designer2|gogo:|Could not resolve|Unresolved requirement" "$LOG" || true
if grep -qE "^!ENTRY com\.vaadin\.designer2 4 " "$LOG" || ! grep -qE "ACTIVE +com\.vaadin\.designer2_" "$LOG"; then
    echo "Plug-in start check failed: see $LOG" >&2
    exit 1
fi
echo "Plug-in start check: com.vaadin.designer2 resolved and its activator started"
