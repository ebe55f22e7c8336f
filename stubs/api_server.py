#!/usr/bin/env python3
"""Stand-in for the API server http://api.example/interface/, which cannot be had here.

A small working replacement written from the app's callers: it answers the six paths that the app
asks for from api_data.json, filtering by each query parameter. The app reaches it unchanged through
the JVM's proxy properties (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the request line
holds the absolute URL; a plain path works too.

    python3 stubs/api_server.py [PORT]    (PORT 0 or none: a free port; the port is printed on start)
"""
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 10
PREFIX = "/interface/"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def pick(rows, fields):
    return [{k: row[k] for k in fields} for row in rows]


def listed(rows, fields, **extra):
    return dict(state=1 if rows else 0, result=pick(rows, fields), **extra)


def grades(q):
    return listed([g for g in DATA["grades"] if g["type"] == q("type")], ("gradeId", "gradeTitle"))


def schools(q):
    return listed([s for s in DATA["schools"] if s["address"] == q("address")], ("schoolId", "schoolTitle"))


def banbens(q):
    return listed(DATA["banbens"], ("banbenId", "banbenTitle"))


def courses(q):
    lanmu = q("lanmu")
    rows = [c for c in DATA["courses"] if lanmu == "0" or c["lanmuId"] == lanmu]
    return listed(rows, ("courseId", "lanmuId", "courseTitle", "courseContent", "courseTime", "courseImgUrl"))


def chapters(q):
    rows = [z for z in DATA["chapters"] if z["lanmuId"] == q("lanmuid") and z["courseId"] == q("courseid")]
    try:
        page = int(q("page") or "1")
    except ValueError:
        page = 0
    shown = rows[(page - 1) * PAGE_SIZE:page * PAGE_SIZE] if page > 0 else []
    return listed(shown, ("zhangjieId", "zhangjieTitle"), total=math.ceil(len(rows) / PAGE_SIZE))


def search(q):
    rows = [z for z in DATA["chapters"] if z["courseId"] == q("courseid") and z.get("banbenId") == q("banbenid")
            and z.get("gradeId") == q("gradeid") and q("keyword") in z["zhangjieTitle"]]
    return listed(rows, ("zhangjieId", "zhangjieTitle"))


ROUTES = {
    "ctgradelist.php": grades,
    "ctschoollist.php": schools,
    "ctbanbenlist.php": banbens,
    "ctcourselist.php": courses,
    "ctzhangjielist.php": chapters,
    "ctsearchlist.php": search,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path[len(PREFIX):]) if url.path.startswith(PREFIX) else None
        if route is None:
            self.send_error(404)
            return
        params = parse_qs(url.query, keep_blank_values=True)
        body = json.dumps(route(lambda name: params.get(name, [""])[0]), ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("api stand-in: " + fmt % args + "\n")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
