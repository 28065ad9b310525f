#!/usr/bin/env python3
"""Stand-in for the app's servers, which can't be had here (Python standard library only).

One local HTTP server plays each of them, whatever host the app names (the app's
-Dcalculator.server setting sends every request here, path and query kept):
  POST /intf/index?token=T   the module API: the form field `data` is the request, encrypted as
                             CryptUtils.encrypt does; T must be CryptUtils' token of it. Each
                             requested module is answered from the config file's module data;
                             uploadUserFeedback is kept in <record>/feedback.jsonl, and the
                             module names of each request in <record>/requests.jsonl.
  POST /v3/latex            the OCR service: the JSON body's "url" holds a data: URL of the
                             image, which tesseract (Debian's tesseract-ocr) reads as one line,
                             words it is less than 50% sure of left out;
                             the answer is {"latex", "latex_confidence"} (the kept words' mean
                             confidence, 0 to 1), with an empty latex
                             and an "error" when nothing is read; each reading is kept in
                             <record>/ocr.jsonl with the request's "formats", the last image as
                             <record>/ocr-last.jpg.
  GET  /calculator?...       the stats server: each hit is kept in <record>/stats.jsonl.
  GET  /<name>               a file of the --files folder (APK downloads), with Range support.

  python3 stubs/server/stand_in_server.py --port 8765 --config modules.json [--record DIR] [--files DIR]

The config file: {"modules": {"<module name>": <the module's data object>, ...}}.
"""
import argparse
import base64
import hashlib
import json
import os
import re
import subprocess
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

KEY = hashlib.md5(b"acmesoft__calc_android").digest()


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def decrypt(data):
    raw = base64.b64decode(data)
    return bytes(b ^ KEY[i % len(KEY)] for i, b in enumerate(raw)).decode("utf-8")


class Handler(BaseHTTPRequestHandler):
    lock = threading.Lock()

    def log_message(self, fmt, *args):
        pass

    def record(self, name, entry):
        with self.lock, open(os.path.join(self.server.record_dir, name), "a", encoding="utf-8") as out:
            out.write(json.dumps(entry, ensure_ascii=False) + "\n")

    def reply(self, status, body, content_type="application/json", headers=()):
        payload = body if isinstance(body, bytes) else json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(payload)

    def ocr(self, body):
        request = json.loads(body)
        image = base64.b64decode(request["url"].split(",", 1)[1])
        with open(os.path.join(self.server.record_dir, "ocr-last.jpg"), "wb") as last:
            last.write(image)
        with tempfile.NamedTemporaryFile(suffix=".jpg") as f:
            f.write(image)
            f.flush()
            read = subprocess.run(["tesseract", f.name, "stdout", "--psm", "7", "tsv"],
                                  capture_output=True, text=True, timeout=60)
        # Tsv rows end in confidence and word; a guess below 50 on an empty image is no reading.
        words = [row.split("\t") for row in read.stdout.splitlines()[1:]]
        kept = [w for w in words if len(w) == 12 and float(w[10]) >= 50]
        text = "".join(w[11] for w in kept)
        latex = re.sub(r"[^0-9a-zA-Z+\-*/=().^]", "", text)
        self.record("ocr.jsonl", {"read": text, "latex": latex, "formats": request.get("formats")})
        if not latex:
            return self.reply(200, {"error": "no math found", "latex": "", "latex_confidence": 0})
        confidence = sum(float(w[10]) for w in kept) / len(kept) / 100
        self.reply(200, {"latex": latex, "latex_confidence": confidence})

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        if url.path == "/v3/latex":
            return self.ocr(body)
        if url.path != "/intf/index":
            return self.reply(404, {"errno": 404, "msg": "unknown path"})
        data = parse_qs(body).get("data", [""])[0]
        token = parse_qs(url.query).get("token", [""])[0]
        if token != md5("acmesoft_" + md5(data) + "_calc_android"):
            return self.reply(403, {"errno": 403, "msg": "bad token"})
        request = json.loads(decrypt(data))
        self.record("requests.jsonl", sorted(request.get("modules", {})))
        modules = {}
        for name, module_data in request.get("modules", {}).items():
            if name == "uploadUserFeedback":
                self.record("feedback.jsonl", module_data)
                modules[name] = {"errno": 0}
            elif name in self.server.modules:
                modules[name] = {"errno": 0, "data": self.server.modules[name]}
            else:
                modules[name] = {"errno": 1, "msg": "no data for " + name}
        self.reply(200, {"errno": 0, "msg": "ok", "modules": modules})

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/calculator":
            self.record("stats.jsonl", {k: v[0] for k, v in parse_qs(url.query).items()})
            return self.reply(200, b"ok", "text/plain")
        name = os.path.basename(url.path)
        path = os.path.join(self.server.files_dir, name) if self.server.files_dir and name else None
        if not path or not os.path.isfile(path):
            return self.reply(404, b"not found", "text/plain")
        with open(path, "rb") as f:
            content = f.read()
        start = 0
        ranged = self.headers.get("Range", "")
        if ranged.startswith("bytes=") and ranged[6:].split("-")[0]:
            start = min(int(ranged[6:].split("-")[0]), len(content))
        headers = [("Content-Range", "bytes %d-%d/%d" % (start, len(content) - 1, len(content)))] if start else []
        self.reply(206 if start else 200, content[start:], "application/octet-stream", headers)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--config", required=True)
    parser.add_argument("--record", default="stand-in-records")
    parser.add_argument("--files")
    args = parser.parse_args()
    with open(args.config, encoding="utf-8") as f:
        config = json.load(f)
    os.makedirs(args.record, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.modules = config.get("modules", {})
    server.record_dir = args.record
    server.files_dir = args.files
    print("ready", server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
