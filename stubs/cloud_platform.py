#!/usr/bin/env python3
"""Stand-in for the cloud-gaming platform's servers, which can't be had here.

One plain HTTP(S) server plays the config service, the app/runtime service, the queue
service and the log service that the SDK talks to. It answers from platform_data.json
beside it and from each request: the queue keeps a number of seats per app, a line of
waiting users, and frees a seat on cancel. Standard library only.

    python3 stubs/cloud_platform.py --port 8080 [--cert cert.pem --key key.pem]
"""
import argparse
import json
import os
import ssl
import threading
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "platform_data.json"), encoding="utf-8"))
LOCK = threading.Lock()
QUEUE = {}  # QueueCode -> entry, in order of apply


def ok(data=None):
    reply = {"ResultCode": 0, "Description": "success"}
    if data is not None:
        reply["Data"] = data
    return reply


def error(code, description):
    return {"ResultCode": code, "Description": description}


def service_addrs(req, base_url):
    if req.get("EnvCode") not in DATA["EnvCodes"]:
        return error(1001, "unknown EnvCode: %s" % req.get("EnvCode"))
    names = ["smagent", "queueservice", "gds", "h5virhid", "logservice"]
    return ok([{"ServiceName": n, "BaseUrl": base_url, "NetType": DATA["NetType"]} for n in names])


def edge_list(req, base_url):
    tenant = req.get("TenantID")
    if tenant not in DATA["Tenants"]:
        return error(1002, "unknown TenantID: %s" % tenant)
    return ok({"TenantID": tenant, "EdgeList": DATA["Tenants"][tenant]})


def app_info(req, base_url):
    app = DATA["Apps"].get(req.get("appID"))
    if app is None:
        return error(1003, "unknown appID: %s" % req.get("appID"))
    return ok({"AppCode": app["AppCode"], "NeedSdkTransHandle": app["NeedSdkTransHandle"]})


def decode_ability(req, base_url):
    device = (req.get("DeviceInfo") or {}).get("DeviceType")
    return ok(DATA["Decode"]["Devices"].get(device, DATA["Decode"]["Default"]))


def queue_data(code, entry):
    data = {"QueueCode": code, "QueueFlag": entry["flag"], "AppID": entry["app"]}
    if entry["flag"] == "QueueComplete":
        data.update(CyberZoneCode=entry["zone"], CyberEdgeCode=entry["edge"])
    elif entry["flag"] == "Queueing":
        waiting = [c for c, e in QUEUE.items() if e["app"] == entry["app"] and e["flag"] == "Queueing"]
        data["QueueIndex"] = waiting.index(code) + 1
    return data


def seat_free(app):
    taken = sum(1 for e in QUEUE.values() if e["app"] == app and e["flag"] == "QueueComplete")
    return taken < DATA["Apps"][app]["Seats"]


def take_seat(entry):
    edges = DATA["Tenants"].get(entry["tenant"]) or next(iter(DATA["Tenants"].values()))
    entry.update(flag="QueueComplete", zone=edges[0]["CyberZoneCode"], edge=edges[0]["EdgeID"])


def apply_queue(req, base_url):
    app = req.get("AppID")
    if app not in DATA["Apps"]:
        return error(2001, "unknown AppID: %s" % app)
    if not req.get("UserCode"):
        return error(2002, "UserCode is empty")
    entry = {"user": req["UserCode"], "app": app, "flag": "Queueing",
             "tenant": (req.get("ExtInfo") or {}).get("TenantId")}
    code = uuid.uuid4().hex[:12]
    waiting = any(e["app"] == app and e["flag"] == "Queueing" for e in QUEUE.values())
    if seat_free(app) and not waiting:
        take_seat(entry)
    QUEUE[code] = entry
    return ok(queue_data(code, entry))


def find_entry(req):
    entry = QUEUE.get(req.get("QueueCode"))
    if entry is None or entry["user"] != req.get("UserCode"):
        return None
    return entry


def query_queue(req, base_url):
    entry = find_entry(req)
    if entry is None:
        return error(2003, "unknown QueueCode: %s" % req.get("QueueCode"))
    if entry["flag"] == "Queueing" and seat_free(entry["app"]) and queue_data(req["QueueCode"], entry)["QueueIndex"] == 1:
        take_seat(entry)
    return ok(queue_data(req["QueueCode"], entry))


def cancel_queue(req, base_url):
    entry = find_entry(req)
    if entry is None or entry["flag"] == "QueueCancel":
        return error(2003, "unknown QueueCode: %s" % req.get("QueueCode"))
    entry["flag"] = "QueueCancel"
    return ok()


def term_net_ability(req, base_url):
    for test in req.get("NetTestData") or []:
        print("RTT user=%s edge=%s zone=%s addr=%s rtt=%s ms" % (req.get("UserCode"), test.get("EdgeID"),
              test.get("CyberZoneCode"), test.get("ServerAddr"), test.get("Rtt")), flush=True)
    return ok()


def log_upload(req, base_url):
    print("LOG %s/%s user=%s level=%s: %s" % (req.get("moduleName"), req.get("type"), req.get("userID"),
          req.get("level"), urllib.parse.unquote_plus(req.get("content", ""))), flush=True)
    return ok()


ROUTES = {
    "/configservice/v1/openapi/serviceAddrs": service_addrs,
    "/configservice/v1/openapi/loadSDKConfig": lambda req, base_url: ok(DATA["SDKConfig"]),
    "/CyberOpenPlatform/RunTimeAPI/GetEdgeList": edge_list,
    "/CyberOpenPlatform/RunTimeAPI/GetAppInfo": app_info,
    "/CyberOpenPlatform/RunTimeAPI/GetTermDecodeAbility": decode_ability,
    "/queueservice/v1/queue/apply": apply_queue,
    "/queueservice/v1/queue/query": query_queue,
    "/queueservice/v1/queue/cancel": cancel_queue,
    "/queueservice/v1/openapi/setTermNetAbility": term_net_ability,
    "/logService/v1/log": log_upload,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(urllib.parse.urlsplit(self.path).path)
        if route is None:
            return self.send_json(404, error(404, "no such path: " + self.path))
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.send_json(400, error(400, "body is not JSON"))
        with LOCK:
            reply = route(req, self.server.base_url)
        self.send_json(200, reply)

    def send_json(self, status, reply):
        body = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--cert")
    parser.add_argument("--key")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    scheme = "http"
    if args.cert:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert, args.key)
        server.socket = context.wrap_socket(server.socket, server_side=True)
        scheme = "https"
    server.base_url = "%s://127.0.0.1:%d" % (scheme, server.server_address[1])
    print(server.base_url, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
