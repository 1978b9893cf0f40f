#!/bin/sh
# Points the API's host names at this machine for the test JVM: a hosts file and a trust store
# holding the stand-in server's self-made certificate. Existing files are kept.
# $1: the loopback address the stand-in listens on (127.0.0.1 unless told).
set -e
D=target/tls; mkdir -p $D
[ -f $D/hosts ] || printf '%s localhost api.example wallpapers.example image.wallpaper-cdn.example\n' "${1:-127.0.0.1}" > $D/hosts
if [ ! -f $D/server.p12 ]; then
  keytool -genkeypair -keyalg RSA -keysize 2048 -storetype PKCS12 -keystore $D/server.p12 -storepass changeit \
    -alias server -dname CN=api.example -validity 3650 \
    -ext SAN=dns:api.example,dns:wallpapers.example,dns:image.wallpaper-cdn.example,dns:localhost
  keytool -exportcert -keystore $D/server.p12 -storepass changeit -alias server -file $D/server.cer
  keytool -importcert -noprompt -storetype PKCS12 -keystore $D/truststore.p12 -storepass changeit -alias server -file $D/server.cer
fi
