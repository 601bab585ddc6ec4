#!/usr/bin/env bash
# Builds the robot and starts Robocode with geomancy.battle: synapse.Geomancy* against
# sample.SpinBot, ten rounds, in Robocode's window. With -nodisplay the same battle runs without
# a window and its results are printed. Robocode's home is target/robocode.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
home=$PWD/target/robocode
mkdir -p "$home/robots" "$home/config"
cp "$(tr ':' '\n' < target/classpath.txt | grep robocode.samples)" "$home/robots/"
echo "robocode.options.development.path=$PWD/target/classes" > "$home/config/robocode.properties"
rm -f target/results.txt
cd "$home"
java --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED \
	--add-opens=java.base/java.lang.reflect=ALL-UNNAMED \
	--add-opens=java.desktop/javax.swing.text=ALL-UNNAMED \
	--add-opens=java.desktop/sun.awt=ALL-UNNAMED \
	-cp "$(cat ../classpath.txt)" robocode.Robocode -battle "$home/../../geomancy.battle" \
	-tps 30 -results "$home/../results.txt" "$@"
if [ -f ../results.txt ]; then cat ../results.txt; fi
