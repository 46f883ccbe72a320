#!/usr/bin/env python3
# Replaces the IPTV panel (the common player_api.php API) that the app talks to, which can't be had here.
# It serves the accounts, categories and streams of data.json beside it on 127.0.0.1:25461 and logs each
# request to stderr and, when a file is given as its argument, to that file.
# Usage: python3 stubs/iptv/server.py [LOG_FILE]
import json, os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json")))
ICON = open(os.path.join(HERE, "icon.png"), "rb").read()
LOG = open(sys.argv[1], "a") if len(sys.argv) > 1 else None
ACTIONS = {"get_live_categories": ("categories", "live"), "get_vod_categories": ("categories", "movie"),
           "get_live_streams": ("streams", "live"), "get_vod_streams": ("streams", "movie")}


def account(username, password):
    return next((a for a in DATA["accounts"] if a["username"] == username and a["password"] == password), None)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        media = re.fullmatch(r"/(live|movie)/([^/]+)/([^/]+)/(\d+)\.(\w+)", url.path)
        if url.path == "/player_api.php":
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            self.send(200, "application/json", json.dumps(self.api(query)).encode())
        elif media:
            kind, username, password, stream_id, extension = media.groups()
            stream = next((s for s in DATA["streams"] if s["stream_id"] == int(stream_id) and s["stream_type"] == kind
                           and s.get("container_extension", "ts") == extension), None)
            if stream and account(username, password):
                self.send(200, "video/mp2t" if kind == "live" else "video/" + extension, os.urandom(4096))
            else:
                self.send(404, "text/plain", b"not found")
        elif any(s["stream_icon"] and urlsplit(s["stream_icon"]).path == url.path for s in DATA["streams"]):
            self.send(200, "image/png", ICON)
        else:
            self.send(404, "text/plain", b"not found")

    def api(self, query):
        user = account(query.get("username"), query.get("password"))
        if not user:
            return {"user_info": {"auth": 0}}
        if "action" not in query:
            return {"user_info": {"auth": 1, "username": user["username"], "status": "Active", "exp_date": user["exp_date"]}}
        table, kind = ACTIONS.get(query["action"], (None, None))
        if table == "categories":
            return [{k: c[k] for k in ("category_id", "category_name")} for c in DATA["categories"] if c["type"] == kind]
        return [s for s in DATA.get(table, []) if s["stream_type"] == kind]

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_request(self, code="-", size="-"):
        line = "%s %s %s %s" % (self.command, self.path, code, self.headers.get("User-Agent"))
        print(line, file=sys.stderr, flush=True)
        if LOG:
            print(line, file=LOG, flush=True)


ThreadingHTTPServer.allow_reuse_address = True
ThreadingHTTPServer(("127.0.0.1", 25461), Handler).serve_forever()
