#!/bin/bash
# Starts the stand-in account server (AccountServer.java) in the background on 127.0.0.1:${1:-8443}, unless it
# already answers. Makes its self-signed key (also the tests' trust store) on first use. Stop: kill $(cat target/account/server.pid)
set -e
cd "$(dirname "$0")/../.."
D=target/account; PORT=${1:-8443}
up() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }
if up; then
	[ -f $D/keystore.p12 ] && exit 0
	echo "port $PORT answers but $D/keystore.p12 is gone: stop that server and run again" >&2; exit 1
fi
mkdir -p $D
[ -f $D/keystore.p12 ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
	-ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore $D/keystore.p12 -storepass heroembarazo -keypass heroembarazo
nohup java stubs/account/AccountServer.java $PORT >>$D/server.log 2>&1 &
echo $! >$D/server.pid
for i in $(seq 60); do up && exit 0; sleep 0.5; done
echo "account server did not start, see $D/server.log" >&2; exit 1
