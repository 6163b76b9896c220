#!/bin/bash
# The program's start: the backend, then the app launched from its launcher intent under
# Robolectric (src/test/java/.../AppLauncher.java), printing the screen it reaches.
# Extra arguments go to Maven, e.g. -Dfacebook.id=1002 to sign in another stand-in account.
set -e
cd "$(dirname "$0")/.."
bash build/setup.sh
bash server/start.sh
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
