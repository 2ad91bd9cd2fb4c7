#!/usr/bin/env python3
"""Stand-in for the site's JSON API, for local runs and tests of the TV app.

Serves catalog.json (next to this file); viewers, tokens, watchlists, progress, ratings and
comments live in memory. Media, images and subtitles are generated here.

    python3 stubs/server.py [--port N] [--data extra.json]

Listens on 127.0.0.1 only; --port 0 (default) picks a free port and prints one line,
STUB_PORT=<port>, to stdout. --data merges a JSON file over the catalogue (objects
recursively, anything else replaced); it is the only way to give a viewer (by profile
name) a paid subscription or a purchase:
    {"subscriptions": {"<profileName>": [{"status": "ACTIVE", "endsAt": "2099-01-01T00:00:00Z",
                                          "subscriptionPlan": {"name": "..."}}]},
     "purchases": {"<profileName>": ["<playableId or titleId>"]}}

Paths work with or without the app's "/v1" prefix. Success: {"data": ...}; failure: non-2xx
{"error": {"code", "message"}}. Stub-only (the phone side of pairing):
POST /stub/pair/approve {userCode, name?} and POST /stub/pair/deny {userCode}.
"""
import argparse
import json
import math
import os
import re
import secrets
import struct
import threading
import time
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

MEDIA_SECONDS = 8
DEFAULT_PROFILE = "نیلوفر"
CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"   # no 0/O, 1/I


def box(kind, *parts, full=None):
    """An MP4 box; full=(version << 24 | flags) makes it a full box."""
    data = (b"" if full is None else struct.pack(">I", full)) + b"".join(parts)
    return struct.pack(">I4s", 8 + len(data), kind) + data


def make_hls(rate=8000):
    """MEDIA_SECONDS of a quiet 440 Hz tone (mono 16-bit PCM) as an HLS media playlist of
    fragmented-MP4 segments, one per second: {"hls": playlist, "init.mp4": ..., "N.m4s": ...}."""
    pcm = b"".join(struct.pack("<h", int(600 * math.sin(2 * math.pi * 440 * i / rate)))
                   for i in range(rate * MEDIA_SECONDS))
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    sowt = box(b"sowt", bytes(6), struct.pack(">H", 1), bytes(8), struct.pack(">HHHHI", 1, 16, 0, 0, rate << 16))
    stbl = box(b"stbl", box(b"stsd", struct.pack(">I", 1), sowt, full=0), *(box(k, bytes(4), full=0) for k in (b"stts", b"stsc", b"stco")),
               box(b"stsz", bytes(8), full=0))
    minf = box(b"minf", box(b"smhd", bytes(4), full=0), box(b"dinf", box(b"dref", struct.pack(">I", 1), box(b"url ", full=1), full=0)), stbl)
    mdia = box(b"mdia", box(b"mdhd", struct.pack(">4I2H", 0, 0, rate, 0, 0x55C4, 0), full=0),
               box(b"hdlr", struct.pack(">I4s12x", 0, b"soun"), b"\0", full=0), minf)
    trak = box(b"trak", box(b"tkhd", struct.pack(">5I8x4H", 0, 0, 1, 0, 0, 0, 0, 0x100, 0), matrix, bytes(8), full=7), mdia)
    moov = box(b"moov", box(b"mvhd", struct.pack(">5IH10x", 0, 0, rate, 0, 0x10000, 0x100), matrix, bytes(24), struct.pack(">I", 2), full=0),
               trak, box(b"mvex", box(b"trex", struct.pack(">5I", 1, 1, 0, 0, 0), full=0)))
    files = {"init.mp4": box(b"ftyp", b"iso6", bytes(4), b"iso6mp41") + moov}
    step, size = rate // 10, rate // 10 * 2   # samples of 100 ms
    for n in range(MEDIA_SECONDS):
        def moof(offset):
            tfhd = box(b"tfhd", struct.pack(">3I", 1, step, size), full=0x020018)
            trun = box(b"trun", struct.pack(">Ii", 10, offset), full=1)
            return box(b"moof", box(b"mfhd", struct.pack(">I", n + 1), full=0),
                       box(b"traf", tfhd, box(b"tfdt", struct.pack(">Q", n * rate), full=1 << 24), trun))
        files[f"{n}.m4s"] = moof(len(moof(0)) + 8) + box(b"mdat", pcm[n * rate * 2:(n + 1) * rate * 2])
    files["hls"] = ("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MAP:URI=\"init.mp4\"\n"
                    + "".join(f"#EXTINF:1.0,\n{n}.m4s\n" for n in range(MEDIA_SECONDS)) + "#EXT-X-ENDLIST\n").encode()
    return files


def make_png(w=32, h=48, rgb=(38, 44, 66)):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\x00" + bytes(rgb) * w) * h)) + chunk(b"IEND", b""))


VTT_LINES = {"fa": ("سلام از سرور جایگزین.", "این یک زیرنویس آزمایشی است."),
             "en": ("Hello from the stand-in server.", "This is a test subtitle.")}


def make_vtt(lang):
    a, b = VTT_LINES[lang]
    return f"WEBVTT\n\n00:00:00.500 --> 00:00:03.000\n{a}\n\n00:00:04.000 --> 00:00:07.000\n{b}\n".encode()


class ApiError(Exception):
    def __init__(self, status, code, message=None):
        super().__init__(code)
        self.status, self.code, self.message = status, code, message or code


def deep_merge(base, extra):
    for k, v in extra.items():
        if isinstance(v, dict) and isinstance(base.get(k), dict):
            deep_merge(base[k], v)
        else:
            base[k] = v
    return base


def now_iso():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def new_id():   # the app's id shape: 25 lowercase letters and digits
    return "".join(secrets.choice("abcdefghijklmnopqrstuvwxyz0123456789") for _ in range(25))


def fold(s):
    """Case-folded, with Arabic yeh/kaf mapped to the Persian letters."""
    return (s or "").replace("ي", "ی").replace("ك", "ک").casefold()


class Api:
    """Catalogue plus in-memory state; every JSON handler runs under self.lock."""

    def __init__(self, data):
        self.d, self.lock = data, threading.Lock()
        self.media, self.png = make_hls(), make_png()
        self.titles = {t["id"]: t for t in data["titles"]}
        self.by_slug = {t["slug"]: t for t in data["titles"]}
        self.playables = {}   # playable id -> (title, episode or None, gate)
        self.seasons = {}     # season id -> (series, season)
        for t in data["titles"]:
            if t.get("playable"):
                self.playables[t["playable"]["id"]] = (t, None, t["playable"].get("access", "FREE"))
            for s in t.get("seasons", []):
                self.seasons[s["id"]] = (t, s)
                for e in s["episodes"]:
                    if e.get("playable"):
                        self.playables[e["playable"]["id"]] = (t, e, e["playable"].get("access", "FREE"))
        self.ai_media = {i["id"] for r in data["ai"] for i in r["items"] if i.get("tv")}
        self.viewers, self.access, self.refresh, self.pairs = {}, {}, {}, {}
        self.seq = 0
        # title id -> {viewer id (or a seed key): score}
        self.ratings = {t: {f"seed{i}": s for i, s in enumerate(v)} for t, v in data.get("ratings", {}).items()}
        self.comments = {t: [dict(c, author={"name": c["author"]}) for c in v] for t, v in data.get("comments", {}).items()}

    def tick(self):
        self.seq += 1
        return self.seq

    def images(self, base, key):
        u = f"{base}/uploads/titles/{key}"
        return {"poster": f"{u}-poster.png", "backdrop": f"{u}-backdrop.png", "thumbnail": f"{u}-thumb.png"}

    def card(self, t, base):
        c = {k: t.get(k) for k in ("id", "slug", "type", "name", "originalTitle", "shortDescription",
                                   "releaseYear", "ageRatingCode")}
        if t.get("runtimeSeconds"):
            c["runtimeSeconds"] = t["runtimeSeconds"]
        c["images"] = self.images(base, t["slug"])
        c["playableSummary"] = {"hasPlayable": any(p[0] is t for p in self.playables.values())}
        return c

    def cards(self, ids, base):
        return [self.card(self.titles[i], base) for i in ids if i in self.titles]

    def title(self, tid, by=None):
        t = (by or self.titles).get(tid)
        if not t:
            raise ApiError(404, "TITLE_NOT_FOUND")
        return t

    def viewer(self, h, required=True):
        auth = h.headers.get("Authorization") or ""
        vid = self.access.get(auth[7:].strip() if auth.lower().startswith("bearer ") else "")
        if vid is None and required:
            raise ApiError(401, "UNAUTHORIZED")
        return self.viewers.get(vid)

    def viewer_named(self, name):
        v = next((v for v in self.viewers.values() if v["name"] == name), None)
        if not v:
            v = {"id": new_id(), "profileId": new_id(), "name": name, "watchlist": [], "progress": {}, "history": {}}
            self.viewers[v["id"]] = v
        return v

    def issue(self, vid):
        a, r = secrets.token_urlsafe(24), secrets.token_urlsafe(32)
        self.access[a], self.refresh[r] = vid, (vid, a)
        return {"accessToken": a, "refreshToken": r}

    def granted(self, key, v):
        return self.d.get(key, {}).get(v["name"], []) if v else []

    def subscribed(self, v):
        today = now_iso()[:10]
        return any(str(g.get("status")).upper() == "ACTIVE" and (not g.get("endsAt") or g["endsAt"][:10] >= today)
                   for g in self.granted("subscriptions", v))


def num(q, key, dflt, hi=100):
    try:
        return max(1, min(hi, int(q.get(key, [dflt])[0])))
    except ValueError:
        raise ApiError(400, "BAD_QUERY", f"{key} must be a number")


def paged(q, rows, per=20):
    page, per = num(q, "page", 1, 10 ** 6), num(q, "perPage", per)
    return rows[(page - 1) * per: page * per]


ROUTES = []   # (method, regex, fn(api, req, *groups) -> data)


def route(method, pattern):
    def add(fn):
        ROUTES.append((method, re.compile(pattern + "$"), fn))
        return fn
    return add


@route("GET", "/tv/config")
def tv_config(api, r):
    return dict(api.d["config"], pairingVerificationUrl=f"{r.base}/stub/pair/approve")


@route("GET", "/discovery/pages/tv")
def tv_page(api, r):
    out = []
    for s in api.d["page"]:
        if s["key"] == "menu":
            items = [{"itemType": "LINK", "data": {"label": lb, "url": u, "metadata": {"icon": ic}}} for lb, u, ic in s["links"]]
        else:
            items = [{"itemType": "TITLE", "data": c} for c in api.cards(s["titles"], r.base)]
        out.append({"key": s["key"], "type": s["type"], "title": s.get("title"), "items": items})
    return {"key": "tv", "sections": out}


@route("GET", "/discovery/home")
def home(api, r):
    return {"rails": [{"key": x["key"], "title": x["title"], "items": api.cards(x["titles"], r.base)} for x in api.d["homeRails"]]}


@route("GET", "/discovery/titles")
def browse(api, r):
    typ = r.q.get("type", [""])[0].upper()
    vocab = r.q.get("vocabularyKey", ["categories"])[0]
    slug = r.q.get("taxonomySlug", [""])[0]
    ts = [t for t in api.d["titles"] if (not typ or t["type"] == typ) and (not slug or slug in t.get(vocab, []))]
    ts.sort(key=lambda t: -(t.get("releaseYear") or 0))   # sort=latest, the only order the app asks for
    return [api.card(t, r.base) for t in paged(r.q, ts)]


@route("GET", "/discovery/search")
def search(api, r):
    q = fold(r.q.get("q", [""])[0].strip())
    return [api.card(t, r.base) for t in api.d["titles"]
            if q and any(q in fold(t.get(k)) for k in ("name", "originalTitle", "slug"))]


@route("GET", "/discovery/titles/id/([^/]+)")
@route("GET", "/discovery/titles/([^/]+)")
def detail(api, r, key):
    t = api.title(unquote(key), None if r.path.startswith("/discovery/titles/id/") else api.by_slug)
    tax = lambda v: [{"name": api.d["taxonomy"].get(s, s), "slug": s} for s in t.get(v, [])]
    d = dict(api.card(t, r.base), description=t.get("description"), tagline=t.get("tagline"),
             taxonomies={"genres": tax("genres"), "categories": tax("categories")},
             playables=[{"id": t["playable"]["id"], "status": "READY"}] if t.get("playable") else [])
    if t["type"] == "SERIES":
        d["seasonSummary"] = {"seasonCount": len(t["seasons"])}
    return d


@route("GET", "/discovery/series/([^/]+)/seasons")
def seasons(api, r, tid):
    t = api.title(tid)
    if t["type"] != "SERIES":
        raise ApiError(404, "SERIES_NOT_FOUND")
    return [{"id": s["id"], "seasonNumber": s["seasonNumber"], "name": s["name"], "episodeCount": len(s["episodes"])}
            for s in t["seasons"]]


@route("GET", "/discovery/seasons/([^/]+)/episodes")
def episodes(api, r, sid):
    if sid not in api.seasons:
        raise ApiError(404, "SEASON_NOT_FOUND")
    t, s = api.seasons[sid]
    return [{"id": e["id"], "seasonId": sid, "episodeNumber": e["episodeNumber"], "name": e["name"],
             "shortDescription": e.get("shortDescription"), "runtimeSeconds": e.get("runtimeSeconds"),
             "images": api.images(r.base, f"{t['slug']}-s{s['seasonNumber']}e{e['episodeNumber']}"),
             "playables": [{"id": e["playable"]["id"], "status": "READY"}] if e.get("playable") else []}
            for e in s["episodes"]]


def playable(api, pid):
    if pid not in api.playables:
        raise ApiError(404, "PLAYABLE_NOT_FOUND")
    return api.playables[pid]


@route("GET", "/playback/playables/([^/]+)/prepare")
def prepare(api, r, pid):
    t, e, gate = playable(api, pid)
    v = api.viewer(r.h, required=False)   # no token, or a stale one, reads as a guest
    if gate == "LOGIN" and not v:
        raise ApiError(401, "LOGIN_REQUIRED")
    if gate == "SUBSCRIPTION" and not api.subscribed(v):
        return {"access": {"allowed": False, "reason": "SUBSCRIPTION_REQUIRED"}, "playable": {"id": pid}}
    if gate == "PURCHASE" and not {pid, t["id"]} & set(api.granted("purchases", v)):
        raise ApiError(403, "PURCHASE_REQUIRED")
    url = f"{r.base}/media/{pid}/hls"
    return {
        "access": {"allowed": True},
        "playable": {"id": pid, "titleId": t["id"], "episodeId": e and e["id"], "durationSeconds": MEDIA_SECONDS},
        "playback": {"url": url, "format": "HLS"},
        "available": {
            "renditions": [{"id": f"r{h}", "qualityLabel": f"{h}p", "format": "HLS", "url": f"{url}?h={h}",
                            "height": h, "bitrate": h * 4000} for h in (1080, 720, 480)],
            "audioTracks": [{"id": "a-fa", "languageCode": "fa", "label": "فارسی", "isDefault": True},
                            {"id": "a-en", "languageCode": "en", "label": "English", "isDefault": False}],
            "subtitleTracks": [{"id": f"{pid}-{lg}", "languageCode": lg, "label": lb, "format": "VTT",
                                "url": f"{r.base}/subs/{pid}-{lg}.vtt", "isDefault": False, "isForced": False}
                               for lg, lb in (("fa", "فارسی"), ("en", "English"))],
        },
    }


@route("POST", "/playback/playables/([^/]+)/sessions")
def playback_session(api, r, pid):
    v = api.viewer(r.h)
    t = playable(api, pid)[0]
    pos = r.body().get("positionSeconds")
    if isinstance(pos, bool) or not isinstance(pos, (int, float)) or pos < 0:
        raise ApiError(400, "INVALID_POSITION")
    n = api.tick()
    v["progress"][pid] = {"pos": int(pos), "seq": n}
    v["history"][t["id"]] = (n, now_iso())
    return {"playableId": pid, "positionSeconds": int(pos)}


@route("GET", "/viewing-activity/continue-watching")
def continue_watching(api, r):
    v, out, seen = api.viewer(r.h), [], set()
    for pid, p in sorted(v["progress"].items(), key=lambda kv: -kv[1]["seq"]):
        t, e, _ = api.playables[pid]
        if t["id"] not in seen:   # one row per title: its latest playable
            seen.add(t["id"])
            out.append({"title": api.card(t, r.base), "playableId": pid, "positionSeconds": p["pos"],
                        "durationSeconds": MEDIA_SECONDS, "episodeNumber": e and e["episodeNumber"]})
    return out[:num(r.q, "perPage", 12)]


@route("GET", "/viewing-activity/history")
def history(api, r):
    rows = sorted(api.viewer(r.h)["history"].items(), key=lambda kv: -kv[1][0])
    return [{"titleId": tid, "title": api.card(api.titles[tid], r.base), "watchedAt": at} for tid, (_, at) in paged(r.q, rows)]


@route("GET", "/user-library/watchlist")
def watchlist(api, r):
    ids = api.viewer(r.h)["watchlist"]
    return {"items": api.cards(paged(r.q, ids), r.base), "total": len(ids)}


@route("GET", "/user-library/watchlist/check/([^/]+)")
def watchlist_check(api, r, tid):
    return {"inWatchlist": tid in api.viewer(r.h)["watchlist"]}


@route("POST", "/user-library/watchlist/items")
@route("DELETE", "/user-library/watchlist/items/([^/]+)")
def watchlist_edit(api, r, tid=None):
    wl = api.viewer(r.h)["watchlist"]
    if tid is None:
        tid = api.title(str(r.body().get("titleId")))["id"]
    if tid in wl:
        wl.remove(tid)
    if r.h.command == "POST":
        wl.insert(0, tid)   # newest first
    return {"titleId": tid, "inWatchlist": r.h.command == "POST"}


@route("GET", "/titles/([^/]+)/ratings/summary")
def rating_summary(api, r, tid):
    api.title(tid)
    s = list(api.ratings.get(tid, {}).values())
    return {"average": round(sum(s) / len(s), 2) if s else 0, "count": len(s)}


@route("GET", "/titles/([^/]+)/ratings/me")
def rating_mine(api, r, tid):
    v = api.viewer(r.h)
    api.title(tid)
    return {"score": api.ratings.get(tid, {}).get(v["id"])}


@route("PUT", "/titles/([^/]+)/ratings")
def rate(api, r, tid):
    v = api.viewer(r.h)
    api.title(tid)
    score = r.body().get("score")
    if isinstance(score, bool) or not isinstance(score, int) or not 1 <= score <= 5:
        raise ApiError(400, "INVALID_SCORE", "score must be an integer 1..5")
    api.ratings.setdefault(tid, {})[v["id"]] = score
    return {"score": score}


@route("GET", "/titles/([^/]+)/comments")
def comments(api, r, tid):
    api.title(tid)
    rows = sorted(enumerate(api.comments.get(tid, [])), key=lambda ic: (ic[1]["createdAt"], ic[0]), reverse=True)
    return paged(r.q, [c for _, c in rows])


@route("POST", "/titles/([^/]+)/comments")
def comment_add(api, r, tid):
    v = api.viewer(r.h)
    api.title(tid)
    text = r.body().get("body")
    text = text.strip() if isinstance(text, str) else ""
    if len(text) < 2:
        raise ApiError(400, "COMMENT_TOO_SHORT", "at least 2 characters")
    c = {"id": new_id(), "author": {"name": v["name"]}, "body": text, "createdAt": now_iso()}
    api.comments.setdefault(tid, []).append(c)
    return c


@route("GET", "/commerce/subscriptions")
def subscriptions(api, r):
    return api.granted("subscriptions", api.viewer(r.h))


def store_item(s, base):
    prices = [q["amountToman"] for q in s["qualities"] if q.get("amountToman")]
    return dict(s, posterUrl=f"{base}/uploads/store/{s['slug']}-poster.png",
                backdropUrl=f"{base}/uploads/store/{s['slug']}-backdrop.png", fromPriceToman=min(prices, default=None))


@route("GET", "/store/titles")
def store(api, r):
    return [store_item(s, r.base) for s in api.d["store"][:num(r.q, "limit", 40)]]


@route("GET", "/store/titles/([^/]+)")
def store_one(api, r, slug):
    s = next((s for s in api.d["store"] if s["slug"] == unquote(slug)), None)
    if not s:
        raise ApiError(404, "STORE_ITEM_NOT_FOUND")
    return store_item(s, r.base)


@route("GET", "/ai-productions")
def ai(api, r):
    def item(i):
        it = {k: i.get(k) for k in ("id", "slug", "title", "categoryLabel", "durationSeconds")}
        it["thumbnailUrl"] = f"{r.base}/uploads/ai/{i['id']}.png"
        it["hlsUrl"] = f"{r.base}/media/{i['id']}/hls" if i.get("tv") else None
        return it
    return {"rows": [{"key": w["key"], "label": w["label"], "items": [item(i) for i in w["items"]]} for w in api.d["ai"]]}


@route("POST", "/auth/refresh")
def auth_refresh(api, r):
    old = api.refresh.pop(str(r.body().get("refreshToken")), None)
    if not old:
        raise ApiError(401, "INVALID_REFRESH_TOKEN")
    api.access.pop(old[1], None)   # the access token minted with it goes stale
    return api.issue(old[0])


@route("POST", "/tv/pair/start")
def pair_start(api, r):
    cfg = api.d["config"]
    dc, uc = secrets.token_urlsafe(32), "".join(secrets.choice(CODE_CHARS) for _ in range(8))
    ttl = int(cfg.get("pairingCodeTtlSeconds", 600))
    api.pairs[dc] = {"userCode": uc, "state": "pending", "expires": time.time() + ttl}
    return {"deviceCode": dc, "userCode": uc, "userCodeDisplay": f"{uc[:4]}-{uc[4:]}",
            "verificationUrl": f"{r.base}/stub/pair/approve", "interval": int(cfg.get("pairingPollIntervalSeconds", 5)),
            "expiresIn": ttl}


@route("POST", "/tv/pair/poll")
def pair_poll(api, r):
    p = api.pairs.get(str(r.body().get("deviceCode")))
    if not p:
        raise ApiError(400, "TV_CODE_EXPIRED", "unknown device code")
    if p["state"] == "used":
        raise ApiError(400, "TV_CODE_ALREADY_USED")
    if p["state"] == "denied":
        raise ApiError(400, "TV_CODE_DENIED")
    if time.time() > p["expires"]:
        raise ApiError(400, "TV_CODE_EXPIRED")
    if p["state"] == "pending":
        return {"status": "pending", "interval": int(api.d["config"].get("pairingPollIntervalSeconds", 5))}
    p["state"] = "used"
    v = api.viewers[p["viewer"]]
    return dict(api.issue(v["id"]), status="approved", activeProfileId=v["profileId"], profileName=v["name"])


@route("POST", "/stub/pair/(approve|deny)")
def stub_pair(api, r, verdict):
    """Stub-only: the phone side of pairing. Approving signs in (or creates) the viewer named."""
    uc = re.sub(r"[\s-]", "", str(r.body().get("userCode"))).upper()
    p = next((p for p in api.pairs.values() if p["userCode"] == uc), None)
    if not p:
        raise ApiError(404, "TV_CODE_NOT_FOUND")
    if time.time() > p["expires"]:
        raise ApiError(400, "TV_CODE_EXPIRED")
    if p["state"] != "pending":
        raise ApiError(409, "TV_CODE_NOT_PENDING")
    if verdict == "deny":
        p["state"] = "denied"
        return {"ok": True}
    name = r.body().get("name")
    v = api.viewer_named(name.strip() if isinstance(name, str) and name.strip() else DEFAULT_PROFILE)
    p.update(state="approved", viewer=v["id"])
    return {"ok": True, "profileId": v["profileId"], "profileName": v["name"]}


class Req:
    def __init__(self, h, path, base, query, raw):
        self.h, self.path, self.base, self.q, self.raw, self._body = h, path, base, query, raw, None

    def body(self):
        if self._body is None:
            try:
                self._body = json.loads(self.raw) if self.raw.strip() else {}
            except ValueError:
                self._body = None
            if not isinstance(self._body, dict):
                raise ApiError(400, "BAD_JSON", "body must be a JSON object")
        return self._body


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    api = None

    def log_message(self, *args):   # quiet: stdout carries only the STUB_PORT line
        pass

    def send(self, status, body, ctype, headers=()):
        self.send_response(status)
        for k, v in (("Content-Type", ctype), ("Content-Length", str(len(body))), *headers):
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def handle_any(self):
        api, u = self.api, urlsplit(self.path)
        path = re.sub(r"^/v1(?=/)", "", u.path).rstrip("/") or "/"
        base = "http://" + (self.headers.get("Host") or f"127.0.0.1:{self.server.server_address[1]}")
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n > 0 else b""   # always drained, so kept-alive connections stay in step
        try:
            if self.command == "GET":
                m = re.fullmatch(r"/media/([a-z0-9]+)/(hls|init\.mp4|\d+\.m4s)", path)
                if m and (m[1] in api.playables or m[1] in api.ai_media) and m[2] in api.media:
                    return self.send(200, api.media[m[2]], "application/vnd.apple.mpegurl" if m[2] == "hls" else "video/mp4")
                m = re.fullmatch(r"/subs/([a-z0-9]+)-(fa|en)\.vtt", path)
                if m and m[1] in api.playables:
                    return self.send(200, make_vtt(m[2]), "text/vtt; charset=utf-8")
                if path.startswith("/uploads/"):
                    return self.send(200, api.png, "image/png")
            req, other_method = Req(self, path, base, parse_qs(u.query), raw), False
            for method, rx, fn in ROUTES:
                m = rx.match(path)
                if m and method != self.command:
                    other_method = True
                elif m:
                    with api.lock:
                        data = fn(api, req, *m.groups())
                    return self.send_json(200, {"data": data})
            raise ApiError(405, "METHOD_NOT_ALLOWED") if other_method else ApiError(404, "NOT_FOUND", path)
        except ApiError as e:
            self.send_json(e.status, {"error": {"code": e.code, "message": e.message}})
        except Exception as e:   # a bug still answers in the error envelope
            self.send_json(500, {"error": {"code": "INTERNAL", "message": repr(e)}})

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the site's API (local runs and tests).")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", help="JSON merged over catalog.json (subscriptions, purchases, config...)")
    a = ap.parse_args()
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalog.json"), encoding="utf-8") as f:
        data = json.load(f)
    if a.data:
        with open(a.data, encoding="utf-8") as f:
            deep_merge(data, json.load(f))
    Handler.api = Api(data)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    srv.daemon_threads = True
    print(f"STUB_PORT={srv.server_address[1]}", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
