-- Stand-in for the app's chat server protocol that Prosody lacks (loaded by stubs/xmpp/prosody.sh).
-- A message carrying <req id="ACKID"/> is acked to its sender with
-- <iq type="result" id="ACKID"><ack xmlns="http://im.zhe800.com" id="ACKID"/></iq>;
-- the client's own top-level <ack id="..."/> for each message it receives is consumed silently.
-- GET http://127.0.0.1:<http port>/qiaoxuan/online/<bare jid> answers 1 when that JID has an
-- available session here, else 0 (the stub server's allocation asks it).
local st = require "util.stanza";
local bare_sessions = prosody.bare_sessions;

module:hook("pre-stanza", function (event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.name == "ack" then
		return true;
	end
	local req = stanza.name == "message" and stanza:get_child("req");
	if req and req.attr.id then
		origin.send(st.iq({ type = "result", id = req.attr.id }):tag("ack", { xmlns = "http://im.zhe800.com", id = req.attr.id }));
	end
end);

module:depends("http");
module:provides("http", {
	route = {
		["GET /online/*"] = function (_, jid)
			for _, session in pairs(bare_sessions[jid] and bare_sessions[jid].sessions or {}) do
				if session.presence then
					return "1";
				end
			end
			return "0";
		end;
	};
});
