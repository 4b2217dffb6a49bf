#!/usr/bin/env bash
# Self-signed certificate for the server replacement: target/tls/server.p12 (key, for its HTTPS side)
# and target/tls/truststore.p12 (cert only, -Djavax.net.ssl.trustStore of the test JVM), made by keytool
# for every host name that stubs/hosts maps to this machine.
set -euo pipefail
OUT="$1/target/tls"; HOSTS=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) print $i }' "$1/stubs/hosts" | sort -u)
KT="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"; P=changeit
[ -f "$OUT/truststore.p12" ] && [ "$OUT/truststore.p12" -nt "$1/stubs/hosts" ] && exit 0
mkdir -p "$OUT"; rm -f "$OUT"/*.p12 "$OUT"/*.crt
SAN=$(printf 'dns:%s,' $HOSTS)ip:127.0.0.1
"$KT" -genkeypair -alias test -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=quizapp.example" \
  -ext "SAN=$SAN" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass $P -keypass $P
"$KT" -exportcert -rfc -alias test -keystore "$OUT/server.p12" -storepass $P -file "$OUT/server.crt"
"$KT" -importcert -noprompt -alias test -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass $P
