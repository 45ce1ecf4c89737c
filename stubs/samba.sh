#!/usr/bin/env bash
# SMB server for the SMB connector's tests: Debian's samba (not a stand-in) with a config of its
# own under target/samba, one share "share" on target/samba/share, one user zuvsmb (password
# zuvsmb-pass) and SMB1 allowed, since jcifs 1.3 speaks only SMB1; on 127.0.0.1:445. Needs root.
# Usage: bash stubs/samba.sh   (from the project folder; restarts the server when it runs)
set -euo pipefail
D="$(pwd)/target/samba"
mkdir -p "$D"/{private,lock,state,cache,run,share}
chmod 755 "$D" "$D/share"
cat > "$D/smb.conf" <<CONF
[global]
	workgroup = ZUV
	server role = standalone server
	server min protocol = NT1
	ntlm auth = yes
	interfaces = lo
	bind interfaces only = yes
	smb ports = 445
	disable netbios = yes
	private dir = $D/private
	lock directory = $D/lock
	state directory = $D/state
	cache directory = $D/cache
	pid directory = $D/run
	log file = $D/log.smbd
	passdb backend = tdbsam:$D/private/passdb.tdb
	load printers = no
	printcap name = /dev/null
	disable spoolss = yes
[share]
	path = $D/share
	read only = no
	valid users = zuvsmb
CONF
id zuvsmb >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin zuvsmb
printf 'zuvsmb-pass\nzuvsmb-pass\n' | smbpasswd -c "$D/smb.conf" -s -a zuvsmb >/dev/null
if [ -f "$D/run/smbd.pid" ]; then kill "$(cat "$D/run/smbd.pid")" 2>/dev/null || true; sleep 1; fi
smbd -D -s "$D/smb.conf"
for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0; sleep 0.2; done
echo "smbd did not start; see $D/log.smbd" >&2
exit 1
