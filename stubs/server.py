"""Stand-in for the Event Manager's backend server, which can't be had here: keeps users, groups and events in memory.

Usage: python3 stubs/server.py [port]   (default port 8765, 127.0.0.1 only)
The app POSTs to /<method> a JSON array of JSON object strings; each request
is logged as one line on standard output: "<method> <raw body>".
"""
import json
import signal
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()
users = {}   # phone -> {"name": ..., "token": ...}
groups = {}  # (owner uid, gid) -> [{"name": ..., "phone": ...}, ...]
events = {}  # eid (str) -> event fields as sent


def reg_new(items):
    for item in items:
        phone = item["phone"]
        user = users.setdefault(phone, {"name": "", "token": ""})
        user["token"] = item["token"]
        if item.get("name") is not None:
            user["name"] = item["name"]
    return {"ok": True}


def create_group(items):
    for item in items:
        members = groups.setdefault((item["uid"], item["gid"]), [])
        members[:] = [m for m in members if m["phone"] != item["phone"]]
        members.append({"name": item.get("name", ""), "phone": item["phone"]})
    return {"ok": True}


def delete_group(items):
    for item in items:
        groups.pop((item["uid"], item["gid"]), None)
    return {"ok": True}


def save_event(items):
    for item in items:
        if "uid" not in item:
            raise KeyError("uid")
        events[str(item["eid"])] = dict(item)
    return {"ok": True}


def delete_event(items):
    for item in items:
        events.pop(str(item["eid"]), None)
    return {"ok": True}


def shared_with(event, uid):
    creator = str(event.get("uid", ""))
    etype = str(event.get("etype", "")).strip()
    if creator == uid or etype.lower() == "public":
        return True
    if etype.lower() == "private":
        return False
    for part in (p.strip() for p in etype.split(",")):
        if part == uid:
            return True
        members = groups.get((creator, part), [])
        if any(m["phone"] == uid for m in members):
            return True
    return False


# reply key -> stored field
REPLY_KEYS = {"title": "etitle", "location": "eloc", "edatetime": "edatentime",
              "eid": "eid", "uid": "uid", "ndatetime": "NdateNtime", "type": "etype"}


def get_events(items):
    uid = str(items[0]["uid"]).strip()
    found = []
    for event in events.values():
        if shared_with(event, uid):
            found.append({key: "" if event.get(field) is None else str(event[field])
                          for key, field in REPLY_KEYS.items()})
    return {"server_response": found}


METHODS = {
    "RegNew": reg_new,
    "creategroup": create_group,
    "deletegroup": delete_group,
    "createEvent": save_event,
    "UpdateEvent": save_event,
    "deleteEvent": delete_event,
    "getEvents": get_events,
}


def parse_body(raw):
    """The body is a JSON array of JSON object strings (or plain objects)."""
    data = json.loads(raw)
    if not isinstance(data, list):
        raise ValueError("body is not a JSON array")
    items = []
    for item in data:
        if isinstance(item, str):
            item = json.loads(item)
        if not isinstance(item, dict):
            raise ValueError("item is not a JSON object")
        items.append(item)
    return items


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        method = self.path.strip("/").split("?")[0]
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", errors="replace")
        print(f"{method} {raw}", flush=True)
        if method not in METHODS:
            return self.reply(404, {"error": "unknown method " + method})
        try:
            items = parse_body(raw)
            with lock:
                result = METHODS[method](items)
        except (ValueError, KeyError, IndexError, TypeError) as e:
            return self.reply(400, {"error": "bad body: " + str(e)})
        self.reply(200, result)

    def reply(self, code, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass  # keep stdout to one line per request


def stop(signum, frame):
    raise KeyboardInterrupt


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    signal.signal(signal.SIGTERM, stop)
    try:
        print(f"listening on {port}", flush=True)
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
