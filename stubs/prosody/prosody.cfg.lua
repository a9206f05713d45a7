-- Local XMPP server configuration (prosody) for trying the XMPP service stub: plain c2s on 127.0.0.1:5222 only.
run_as_root = true
data_path = "/tmp/prosody-xmpp-stub"
pidfile = "/tmp/prosody-xmpp-stub.pid"
log = { info = "/tmp/prosody-xmpp-stub.log" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "vcard", "disco", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = "."  -- no TLS here; only stops a "missing certs dir" error

VirtualHost "localhost"
