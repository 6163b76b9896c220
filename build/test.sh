#!/bin/bash
# The README's test command: installs what is missing, starts the backend, builds and runs the tests.
set -e
cd "$(dirname "$0")/.."
bash build/setup.sh
bash server/start.sh
mvn -B test
