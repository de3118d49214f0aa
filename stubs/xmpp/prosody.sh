#!/usr/bin/env bash
# Stand-in for the app's chat server: configures and starts Debian's Prosody (run as root; re-run safe).
# Reads stubs/server/data/im.json, the file the stub server's IM endpoints answer from: one VirtualHost
# (domain), c2s without TLS on 127.0.0.1:c2sPort, the protocol module mod_qiaoxuan.lua (acks and the
# /qiaoxuan/online/<jid> route on 127.0.0.1:httpPort), and an account for each user and agent there.
# Config and module go to /etc/prosody/qiaoxuan/, data stays in /var/lib/prosody, and the pidfile is
# Debian's, so plain `prosodyctl status` and `prosodyctl shell c2s show` see this server.
set -euo pipefail
cd "$(dirname "$0")/../.."
data=stubs/server/data/im.json
dir=/etc/prosody/qiaoxuan
cfg=$dir/prosody.cfg.lua
read -r domain c2s http < <(python3 -c 'import json,sys; d=json.load(open(sys.argv[1])); print(d["domain"], d["c2sPort"], d["httpPort"])' "$data")
mkdir -p "$dir" /var/log/prosody
install -d -o prosody -g prosody /var/run/prosody
new=$(mktemp)
cat > "$new" <<EOF
-- Written by stubs/xmpp/prosody.sh from $data
plugin_paths = { "$dir" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix"; "admin_shell"; "qiaoxuan" }
modules_disabled = { "s2s"; "s2s_auth_certs" }
pidfile = "/var/run/prosody/prosody.pid"
data_path = "/var/lib/prosody"
certificates = "/etc/prosody/certs"
log = { info = "/var/log/prosody/qiaoxuan.log" }
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
interfaces = { "127.0.0.1" }
c2s_ports = { $c2s }
http_ports = { $http }
http_interfaces = { "127.0.0.1" }
https_ports = { }
http_default_host = "$domain"
VirtualHost "$domain"
EOF
changed=0
cmp -s "$new" "$cfg" && cmp -s stubs/xmpp/mod_qiaoxuan.lua "$dir/mod_qiaoxuan.lua" || changed=1
install -m 644 "$new" "$cfg" && rm -f "$new"
install -m 644 stubs/xmpp/mod_qiaoxuan.lua "$dir/mod_qiaoxuan.lua"
python3 -c 'import json,sys
d=json.load(open(sys.argv[1]))
for a in list(d["users"].values()): print(a["userjid"], a["userpass"])
for a in d["agents"]: print(a["jid"], a["password"])' "$data" | while read -r user pass; do
    prosodyctl --config "$cfg" register "$user" "$domain" "$pass"
done
if prosodyctl --config "$cfg" status >/dev/null 2>&1; then
    [ "$changed" = 0 ] || prosodyctl --config "$cfg" restart
else
    prosodyctl --config "$cfg" start
fi
prosodyctl --config "$cfg" status
