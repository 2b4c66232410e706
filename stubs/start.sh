#!/bin/bash
# The start command: builds the app, then opens MainActivity under Robolectric on the stand-in
# device and server (host.Driver) and follows the commands typed on standard input.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
	-cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar" \
	org.junit.runner.JUnitCore host.Driver
