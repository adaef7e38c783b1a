#!/usr/bin/env python3
"""Stand-in for the app's HTTP API, for development and tests (Python 3 standard library only).

The real API server is not part of this project. This one keeps real state in memory, seeded from data.json
beside it, and computes every reply from that state and the request: accounts, cases, courses, comments,
likes, favourites, history, messages, answers, SMS codes (printed in the log instead of sent).

Start:   python3 stubs/server/server.py [--port 8090] [--host 127.0.0.1] [--data stubs/server/data.json]
         It prints "ready on http://HOST:PORT" once it listens, then one line per request.

Transport (as the client sends it):
  POST /api/<action>   form body params=<url-encoded JSON object>; actions 1 and 13 may come as GET or with no body.
  Reply (always HTTP 200): {"Code": 1 on success, else 0, "Message": text, "Result": object | array | string}.
  Actions: 1 10-17 21 22 27 28 30-36 40 42 43 48 50 53-61 71-76 78 80, plus
  90 = user agreement {content: HTML} and 91 = share content for {id, type: 1 case | 2 course}.
Files and pages (every URL in a reply is absolute, built from the request's Host header):
  GET /media/<name>      pictures (media/*.png, uploaded avatars and comment pictures) and videos (HTTP Range:
                         206 + Content-Range; HEAD gives the length)
  GET /page/...          agreement, expert/<id>, review/<id>, info/<id>, ad/<id>, share/<case|course>/<id>,
                         password-email (action 13's page; the reset link is printed in the log), password-reset
For tests:
  GET  /dev/sms/<tel>    the last code issued for that phone, as JSON {"tel", "code", "purpose"}
  POST /dev/reset        reload the seed (drops everything written since start)
JSON keys are those the parsers and beans read: e.g. a case-detail topic {day, tid, discuz_all, discuss: blocks,
discuz: comments}, a block {id, type, mb, pic: [{url, smallurl}], qusetion_title, check, is_answer,
qusetion_check: [{question, user_answers, ture_answers}]}. Flags are ints 0/1; counters shown as text are strings.
Seeded logins: demo / demo123 (uid 1, tel 13800000001), alice / alice123 (uid 2, tel 13800000002, verified).
"""
import argparse
import base64
import binascii
import html
import json
import os
import random
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_DIR = os.path.join(HERE, "media")
CODE_TTL = 600          # seconds an SMS code, a reset verification or an e-mail link stays valid
MAX_BODY = 32 << 20     # avatars and comment pictures travel Base64-encoded inside the form body
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".gif": "image/gif", ".webp": "image/webp", ".mp4": "video/mp4"}
TEL = re.compile(r"^\+?\d{5,15}$")
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
LOCK = threading.Lock()
# ForgetPasswordParser callers toast "Message,Result": Message names what failed, Result says why.
FAIL_LABEL = {10: "Code not sent", 14: "Code not sent", 40: "Code not sent", 15: "Not verified",
              16: "Password not changed", 42: "Phone number not changed"}


def log(text):
    print(text, flush=True)


def now():
    return time.strftime("%Y-%m-%d %H:%M")


class Err(Exception):
    pass


def need(p, *keys):
    vals = [str(p.get(k, "")).strip() for k in keys]
    for k, v in zip(keys, vals):
        if not v:
            raise Err("Please fill in " + k)
    return vals if len(vals) > 1 else vals[0]


def paged(p, items):
    page, rows = max(int(p.get("page") or 1), 1), max(int(p.get("rows") or 10), 1)
    part = items[(page - 1) * rows: page * rows]
    return {"list": part, "next": page + 1 if page * rows < len(items) else 0, "total": len(items)}


class State:
    """Everything the server knows; loaded from the seed file, then changed by the actions."""

    def __init__(self, path):
        self.path = path
        self.reset()

    def reset(self):
        with open(self.path, encoding="utf-8") as f:
            d = json.load(f)
        self.__dict__.update(d)
        self.answers = {(a["uid"], a["qid"]): a["choose"] for a in d["answers"]}
        self.seen = {(s["uid"], s["id"]) for s in d["seen"]}
        self.uploads = {}           # name -> bytes (avatars, comment pictures)
        self.codes = {}             # (purpose, tel) -> {"code", "exp"}
        self.verified = {}          # tel -> expiry, set by 15 and used by 16
        self.mail_tokens = {}       # token -> (uid, expiry), e-mail password reset
        self.ad_closed = set()      # (uid, ad id)
        self.ad_stats = {}          # (ad id, type) -> count
        self.courses = {c["id"]: dict(c, classname=g["classname"]) for g in self.classes for c in g["courses"]}


class Api:
    """One request's view of the state: `a<N>` methods are the actions; URLs are built from the request's host."""

    def __init__(self, st, host):
        self.s, self.host = st, host

    # ---- helpers -------------------------------------------------------------------------------------------
    def url(self, path):
        return "http://%s%s" % (self.host, path)

    def media(self, name):
        return self.url("/media/" + quote(name)) if name else ""

    def user(self, uid, required=True):
        u = next((u for u in self.s.users if u["uid"] == str(uid)), None) if uid else None
        if u is None and required:
            raise Err("Please log in first" if not uid else "Unknown user")
        return u

    def find_user(self, key, value, but=None):
        return next((u for u in self.s.users if value and u[key] == value and u is not but), None)

    @staticmethod
    def name_of(u):
        return (u.get("turename") or u.get("name") or u.get("username")) if u else ""

    def user_json(self, u):
        return {"uid": u["uid"], "username": u["username"], "name": u["name"], "turename": u["turename"],
                "head_image": self.media(u["head_image"]), "tel": u["tel"], "sex": u["sex"], "intro": u["intro"],
                "team": u["team"], "v": u["v"], "email": u["email"]}

    def expert(self, eid):
        e = next(e for e in self.s.experts if e["id"] == eid)
        return {"head_img": self.media(e["head_img"]), "turename": e["turename"], "team": e["team"], "v": e["v"],
                "intro": self.url("/page/expert/" + eid)}

    def case(self, cid):
        c = next((c for c in self.s.cases if c["id"] == str(cid)), None)
        if c is None:
            raise Err("No such case")
        return c

    def course(self, cid):
        if str(cid) not in self.s.courses:
            raise Err("No such course")
        return self.s.courses[str(cid)]

    def case_item(self, c):
        return {"id": c["id"], "title": c["title"], "thumb": self.media(c["thumb"]), "inputtime": c["inputtime"],
                "allLook": str(c["all_look"]), "turename": self.expert(c["expert"])["turename"]}

    def course_item(self, c, uid=""):
        return {"id": c["id"], "title": c["title"], "thumb": self.media(c["thumb"]), "inputtime": c["inputtime"],
                "turename": self.expert(c["expert"])["turename"], "red": self.red(uid, c)}

    def red(self, uid, course):
        return 1 if uid and course.get("new") and (uid, course["id"]) not in self.s.seen else 0

    def is_fav(self, uid, kind, iid):
        return any(f["uid"] == uid and f["kind"] == kind and f["id"] == iid for f in self.s.favs)

    def save_picture(self, data, prefix):
        """Base64 text of a JPEG (or PNG/GIF) -> stored upload, returns its name."""
        try:
            raw = base64.b64decode(re.sub(r"\s", "", data).replace("-", "+").replace("_", "/") + "==", validate=False)
        except (binascii.Error, ValueError):
            raise Err("The picture could not be decoded")
        ext = ".jpg" if raw[:2] == b"\xff\xd8" else ".png" if raw[:4] == b"\x89PNG" else ".gif" if raw[:3] == b"GIF" else None
        if ext is None:
            raise Err("The picture is not a JPEG, PNG or GIF image")
        name = "%s-%d-%04d%s" % (prefix, int(time.time()), random.randrange(10000), ext)
        self.s.uploads[name] = raw
        return name

    def choices(self, text, q):
        try:
            picked = sorted({int(x) for x in str(text).replace("|", ",").split(",") if x.strip()})
        except ValueError:
            raise Err("Please choose an answer")
        if not picked:
            raise Err("Please choose an answer")
        if any(x < 1 or x > len(q["options"]) for x in picked):
            raise Err("No such option")
        if q["check"] == 1 and len(picked) > 1:
            raise Err("Choose only one answer")
        return picked

    def question_json(self, q, uid, kind=None):
        picked = self.s.answers.get((uid, q["id"]))
        done = picked is not None or q.get("type") == 3
        opts = [{"question": o, "user_answers": int(bool(picked) and i in picked),
                 "ture_answers": int(done and i in q["right"])} for i, o in enumerate(q["options"], 1)]
        return {"id": q["id"], "type": kind or q["type"], "check": q["check"], "qusetion_title": q["qusetion_title"],
                "is_answer": int(done), "qusetion_check": opts}

    def block_json(self, b, uid):
        if b["type"] in (2, 3):
            return self.question_json(b, uid)
        pics = [{"url": self.media(x), "smallurl": self.media(x)} for x in b.get("pics", [])]
        return {"id": b["id"], "type": b["type"], "mb": b.get("mb", 1), "qusetion_title": b["qusetion_title"],
                "check": 0, "is_answer": 0, "pic": pics, "qusetion_check": []}

    def comments(self, kind, pid, tid=""):
        return [c for c in reversed(self.s.comments) if c["kind"] == kind and c["pid"] == pid and (kind == "course" or c["tid"] == tid)]

    def comment_json(self, c, uid):
        a = self.user(c["uid"], False) or {}
        replies = [{"turename": self.name_of(self.user(r["uid"], False)), "content": r["content"], "time": r["time"]}
                   for r in c["replies"]]
        return {"id": c["id"], "head_img": self.media(a.get("head_image")), "isV": a.get("v", 0), "v": a.get("v", 0),
                "turename": self.name_of(a), "inputtime": c["inputtime"], "content": c["content"],
                "like_num": str(len(c["likes"])), "is_like": int(uid in c["likes"]),
                "discuz_son_all": str(len(c["replies"])), "picList": [self.media(x) for x in c["pics"]],
                "discuzSonInfoList": replies,
                "like_people": ", ".join(self.name_of(self.user(x, False)) for x in c["likes"])}

    def topic(self, case, tid):
        t = next((t for t in case["topics"] if t["tid"] == tid), None)
        if t is None:
            raise Err("No such discussion")
        return t

    def target(self, kind, p):
        """(pid, tid) of a comment target after checking that it exists."""
        if kind == "case":
            pid, tid = need(p, "pid", "tid")
            self.topic(self.case(pid), tid)
            return pid, tid
        pid = need(p, "pid")
        self.course(pid)
        return pid, ""

    def comment_of(self, kind, p):
        pid, tid = self.target(kind, p)
        cid = need(p, "cid")
        c = next((c for c in self.s.comments if c["id"] == cid and c["kind"] == kind and c["pid"] == pid and c["tid"] == tid), None)
        if c is None:
            raise Err("No such comment")
        return c

    def add_comment(self, kind, p):
        u = self.user(p.get("uid"))
        pid, tid = self.target(kind, p)
        content = need(p, "content")
        pics = p.get("pics") or []
        pics = [self.save_picture(x, "comment") for x in (pics if isinstance(pics, list) else [pics]) if x]
        cid = str(max([int(c["id"]) for c in self.s.comments] + [0]) + 1)
        self.s.comments.append({"id": cid, "kind": kind, "pid": pid, "tid": tid, "uid": u["uid"], "content": content,
                                "pics": pics, "inputtime": now(), "replies": [], "likes": []})
        return "Comment posted", {"id": cid}

    def notify(self, c, actor, item, text=""):
        if c["uid"] != actor["uid"]:
            self.s.messages.append({"to": c["uid"], "from": actor["uid"], "item": item, "cid": c["id"],
                                    "lcontent": text, "time": now(), "read": 0})

    def reply(self, kind, p):
        u = self.user(p.get("uid"))
        c = self.comment_of(kind, p)
        text = need(p, "content")
        c["replies"].append({"uid": u["uid"], "content": text, "time": now()})
        self.notify(c, u, 1, text)
        return "Reply posted", {"id": c["id"], "discuz_son_all": str(len(c["replies"]))}

    def like(self, kind, p):
        u = self.user(p.get("uid"))
        c = self.comment_of(kind, p)
        if u["uid"] in c["likes"]:
            c["likes"].remove(u["uid"])
            return "Like removed", {"is_like": 0, "like_num": str(len(c["likes"]))}
        c["likes"].append(u["uid"])
        self.notify(c, u, 2)
        return "Liked", {"is_like": 1, "like_num": str(len(c["likes"]))}

    def toggle_fav(self, kind, p):
        u = self.user(p.get("uid"))
        pid = need(p, "pid")
        self.case(pid) if kind == "case" else self.course(pid)
        if self.is_fav(u["uid"], kind, pid):
            self.s.favs = [f for f in self.s.favs if not (f["uid"] == u["uid"] and f["kind"] == kind and f["id"] == pid)]
            return "Removed from favourites", {"collect": 0}
        self.s.favs.append({"uid": u["uid"], "kind": kind, "id": pid, "time": now()})
        return "Added to favourites", {"collect": 1}

    def issue_code(self, purpose, tel):
        code = "%06d" % random.randrange(1000000)
        self.s.codes[(purpose, tel)] = {"code": code, "exp": time.time() + CODE_TTL}
        log("SMS code for %s: %s" % (tel, code))
        return "The code was sent to " + tel, ""

    def use_code(self, purpose, tel, code):
        c = self.s.codes.get((purpose, tel))
        if not c or c["code"] != code:
            raise Err("Wrong verification code")
        del self.s.codes[(purpose, tel)]
        if c["exp"] < time.time():
            raise Err("The verification code has expired")

    def check_tel(self, tel, taken_ok=None):
        if not TEL.match(tel):
            raise Err("Invalid phone number")
        if self.find_user("tel", tel, but=taken_ok) or self.find_user("username", tel, but=taken_ok):
            raise Err("This phone number is already registered")

    def new_user(self, username, password, tel, email=""):
        uid = str(max(int(u["uid"]) for u in self.s.users) + 1)
        u = {"uid": uid, "username": username, "password": password, "tel": tel, "email": email, "name": "",
             "turename": "", "head_image": "grey.png", "sex": "", "intro": "", "team": "", "v": 0}
        self.s.users.append(u)
        return "Registered", self.user_json(u)

    # ---- account -------------------------------------------------------------------------------------------
    def a22(self, p):
        name, password = need(p, "username", "password")
        u = self.find_user("username", name) or self.find_user("tel", name) or self.find_user("email", name)
        if u is None:
            raise Err("No such user")
        if u["password"] != password:
            raise Err("Wrong password")
        return "Logged in", self.user_json(u)

    def a12(self, p):
        username, password, tel, email = need(p, "username", "password", "tel", "email")
        if self.find_user("username", username) or self.find_user("tel", username):
            raise Err("This username is already taken")
        self.check_tel(tel)
        if not EMAIL.match(email):
            raise Err("Invalid e-mail address")
        if self.find_user("email", email):
            raise Err("This e-mail address is already used")
        return self.new_user(username, password, tel, email)

    def a10(self, p):
        tel = need(p, "tel")
        self.check_tel(tel)
        return self.issue_code("register", tel)

    def a11(self, p):
        tel, code, password = need(p, "tel", "code", "password")
        self.check_tel(tel)
        self.use_code("register", tel, code)
        return self.new_user(tel, password, tel)

    def a13(self, p):
        return "ok", {"content": self.url("/page/password-email")}

    def a14(self, p):
        tel = need(p, "tel")
        if not self.find_user("tel", tel):
            raise Err("No account uses this phone number")
        return self.issue_code("reset", tel)

    def a15(self, p):
        tel, code = need(p, "tel", "code")
        self.use_code("reset", tel, code)
        self.s.verified[tel] = time.time() + CODE_TTL
        return "Code verified", ""

    def a16(self, p):
        tel, password, again = need(p, "tel", "password", "re_password")
        if password != again:
            raise Err("The two passwords differ")
        if self.s.verified.get(tel, 0) < time.time():
            raise Err("Verify the SMS code first")
        u = self.find_user("tel", tel)
        if u is None:
            raise Err("No account uses this phone number")
        u["password"] = password
        del self.s.verified[tel]
        return "Password changed", ""

    def a17(self, p):
        u = self.user(p.get("uid"))
        u["head_image"] = self.save_picture(need(p, "head_img"), "avatar-" + u["uid"])
        return "Avatar changed", self.media(u["head_image"])

    def a21(self, p):
        return "ok", self.user_json(self.user(p.get("uid")))

    def a32(self, p):
        u = self.user(p.get("uid"))
        if "name" in p:
            u["name"] = need(p, "name")
        elif "email" in p:
            email = need(p, "email")
            if not EMAIL.match(email):
                raise Err("Invalid e-mail address")
            if self.find_user("email", email, but=u):
                raise Err("This e-mail address is already used")
            u["email"] = email
        else:
            raise Err("Nothing to change")
        return "Saved", self.user_json(u)

    def a40(self, p):
        tel = str(p.get("tel", "")).strip()
        self.check_tel(tel)
        return self.issue_code("phone", tel)

    def a42(self, p):
        u = self.user(p.get("uid"))
        tel, code = need(p, "tel", "code")
        self.check_tel(tel, taken_ok=u)
        self.use_code("phone", tel, code)
        u["tel"] = tel
        return "Phone number changed", ""

    # ---- home, lists -----------------------------------------------------------------------------------------
    def a1(self, p):
        one = []
        for f in self.s.focus:
            item = {"id": f["id"], "pid": f.get("pid", ""), "type": f["type"], "title": f["title"], "thumb": self.media(f["thumb"])}
            item["content"] = self.url("/page/info/" + f["id"]) if f["type"] == 2 else ""
            item["url"] = f.get("url", "")
            one.append(item)
        return "ok", {"one": one, "two": [self.case_item(c) for c in self.s.cases if c.get("home")],
                      "three": [self.course_item(c) for c in self.s.courses.values() if c.get("home")]}

    def a50(self, p):
        cases = sorted(self.s.cases, key=lambda c: c["inputtime"], reverse=True)
        return "ok", {"one": [self.case_item(c) for c in self.s.cases if c.get("focus")],
                      "two": paged(p, [self.case_item(c) for c in cases])}

    def a35(self, p):
        items = [{"id": r["id"], "pic": self.media(r["pic"]), "title": r["title"], "speak": r["speak"], "addtime": r["addtime"],
                  "views": str(r["views"]), "url": self.url("/page/review/" + r["id"])}
                 for r in sorted(self.s.reviews, key=lambda r: r["addtime"], reverse=True)]
        return "ok", paged(p, items)

    def a36(self, p):
        r = next((r for r in self.s.reviews if r["id"] == str(p.get("id"))), None)
        if r is None:
            raise Err("No such review")
        r["views"] += 1
        return "ok", {"views": str(r["views"])}

    def a27(self, p):
        uid = self.user(p.get("uid"))["uid"]
        return "ok", paged(p, [self.case_item(self.case(f["id"])) for f in reversed(self.s.favs) if f["uid"] == uid and f["kind"] == "case"])

    def a28(self, p):
        uid = self.user(p.get("uid"))["uid"]
        return "ok", paged(p, [self.course_item(self.course(f["id"])) for f in reversed(self.s.favs) if f["uid"] == uid and f["kind"] == "course"])

    def a30(self, p):
        uid = self.user(p.get("uid"))["uid"]
        return "ok", paged(p, [dict(self.course_item(self.course(h["id"])), time=h["time"])
                               for h in reversed(self.s.history) if h["uid"] == uid])

    def a31(self, p):
        u = self.user(p.get("uid"))
        mine = [m for m in reversed(self.s.messages) if m["to"] == u["uid"]]
        out = paged(p, mine)
        items = []
        for m in out["list"]:
            f = self.user(m["from"], False) or {}
            c = next((c for c in self.s.comments if c["id"] == m["cid"]), {})
            items.append({"item": m["item"], "time": m["time"], "read": m["read"], "lhead_img": self.media(f.get("head_image")),
                          "lturename": self.name_of(f), "lcontent": m["lcontent"], "head_img": self.media(u["head_image"]),
                          "turename": self.name_of(u), "content": c.get("content", "")})
            m["read"] = 1
        out["list"] = items
        return "ok", out

    def a78(self, p):
        uid = str(p.get("uid") or "")
        groups = []
        for g in self.s.classes:
            items = [self.course_item(self.s.courses[c["id"]], uid) for c in g["courses"]]
            groups.append({"classname": g["classname"], "red": int(any(i["red"] for i in items)), "list": items})
        return "ok", groups

    def a80(self, p):
        uid = str(p.get("uid") or "")
        unread = sum(1 for m in self.s.messages if uid and m["to"] == uid and not m["read"])
        return "ok", {"red": int(any(self.red(uid, c) for c in self.s.courses.values())), "messages": unread}

    # ---- case detail, ads, comments, answers --------------------------------------------------------------------
    def a48(self, p):
        c = self.case(need(p, "id"))
        uid = str(p.get("uid") or "")
        c["all_look"] += 1
        topics = []
        for t in c["topics"]:
            cs = self.comments("case", c["id"], t["tid"])
            preview = [self.comment_json(x, uid) for x in cs[:3]]
            blocks = [self.block_json(b, uid) for b in t["blocks"]]
            topics.append({"tid": t["tid"], "day": t["day"], "discuz_all": len(cs), "discuss": blocks, "discuz": preview})
        return "ok", dict(self.expert(c["expert"]), id=c["id"], title=c["title"], thumb=self.media(c["thumb"]),
                          collect=int(self.is_fav(uid, "case", c["id"])), all_look=str(c["all_look"]),
                          guanggaoid=c.get("ad", ""), vurl="", list=topics)

    def a33(self, p):
        c = self.case(need(p, "pid"))
        ad = next((a for a in self.s.ads if a["id"] == c.get("ad")), None)
        if ad is None or (str(p.get("uid") or ""), ad["id"]) in self.s.ad_closed:
            return "ok", {"show": 0}
        return "ok", {"show": 1, "id": ad["id"], "pic": self.media(ad["pic"]), "url": self.url("/page/ad/" + ad["id"])}

    def a34(self, p):
        aid, kind = need(p, "id", "type")
        if not any(a["id"] == aid for a in self.s.ads):
            raise Err("No such ad")
        self.s.ad_stats[(aid, kind)] = self.s.ad_stats.get((aid, kind), 0) + 1
        if kind == "2" and p.get("uid"):
            self.s.ad_closed.add((str(p["uid"]), aid))
        return "ok", {"count": self.s.ad_stats[(aid, kind)]}

    def a43(self, p):
        uid = str(p.get("uid") or "")
        self.s.ad_closed = {x for x in self.s.ad_closed if x[0] != uid}
        return "ok", ""

    def a53(self, p):
        return self.add_comment("case", p)

    def a55(self, p):
        return self.reply("case", p)

    def a54(self, p):
        return self.like("case", p)

    def a56(self, p):
        pid, tid = self.target("case", p)
        return "ok", {"list": [{"discuz": [self.comment_json(c, str(p.get("uid") or "")) for c in self.comments("case", pid, tid)]}]}

    def a57(self, p):
        u = self.user(p.get("uid"))
        c = self.case(need(p, "pid"))
        qid = need(p, "tid")
        q = next((b for t in c["topics"] for b in t["blocks"] if b["id"] == qid and b["type"] == 2), None)
        if q is None:
            raise Err("No such question")
        if (u["uid"], qid) in self.s.answers:
            raise Err("You have already answered this question")
        picked = self.choices(need(p, "choose"), q)
        self.s.answers[(u["uid"], qid)] = picked
        return ("Right answer", "right") if picked == sorted(q["right"]) else ("Wrong answer", "wrong")

    def a61(self, p):
        return self.toggle_fav("case", p)

    # ---- pass-through (quiz mode of a case) ------------------------------------------------------------------
    def a58(self, p):
        c = self.case(need(p, "pid"))
        e = self.expert(c["expert"])
        pics = [{"url": self.media(x), "smallurl": self.media(x)} for x in c.get("pics", [])]
        return "ok", dict(e, id=c["id"], title=c["title"], content=c["content"], pic=pics, vip=e["v"])

    def a59(self, p):
        c = self.case(need(p, "pid"))
        uid = str(p.get("uid") or "")
        return "ok", [self.question_json(q, uid, kind=q["check"]) for q in c["quiz"]]

    def a60(self, p):
        u = self.user(p.get("uid"))
        c = self.case(need(p, "pid"))
        tids, answers = need(p, "tid").split("|"), need(p, "answer").split("|")
        if len(tids) != len(answers):
            raise Err("Questions and answers do not match")
        todo = []
        for qid, text in zip(tids, answers):
            q = next((q for q in c["quiz"] if q["id"] == qid), None)
            if q is None:
                raise Err("No such question")
            if (u["uid"], qid) in self.s.answers:
                raise Err("You have already answered this question")
            todo.append((q, self.choices(text, q)))
        for q, picked in todo:
            self.s.answers[(u["uid"], q["id"])] = picked
        right = sum(picked == sorted(q["right"]) for q, picked in todo)
        return "Answers saved", "%d of %d right" % (right, len(todo))

    # ---- course ------------------------------------------------------------------------------------------------
    def a71(self, p):
        c = self.course(need(p, "id"))
        uid = str(p.get("uid") or "")
        c["views"] += 1
        if self.user(uid, False):
            self.s.history = [h for h in self.s.history if not (h["uid"] == uid and h["id"] == c["id"])]
            self.s.history.append({"uid": uid, "id": c["id"], "time": now()})
            self.s.seen.add((uid, c["id"]))
        cs = self.comments("course", c["id"])
        return "ok", dict(self.expert(c["expert"]), id=c["id"], title=c["title"], thumb=self.media(c["thumb"]),
                          vurl=self.media(c["video"]), classname=c["classname"], collect=int(self.is_fav(uid, "course", c["id"])),
                          all_look=str(c["views"]), guanggaoid="", discuz_all=len(cs),
                          discuz=[self.comment_json(x, uid) for x in cs[:3]])

    def a72(self, p):
        return self.toggle_fav("course", p)

    def a73(self, p):
        return self.add_comment("course", p)

    def a74(self, p):
        return self.reply("course", p)

    def a75(self, p):
        return self.like("course", p)

    def a76(self, p):
        pid, _ = self.target("course", p)
        cs = [self.comment_json(c, str(p.get("uid") or "")) for c in self.comments("course", pid)]
        return "ok", {"list": [{"pid": pid, "total": len(cs)}, cs]}

    # ---- extra: agreement, share ---------------------------------------------------------------------------------
    def a90(self, p):
        return "ok", {"content": self.s.agreement, "url": self.url("/page/agreement")}

    def a91(self, p):
        iid, kind = need(p, "id", "type")
        if kind == "1":
            c = self.case(iid)
            desc = "%s: a case discussed by %s" % (c["title"], self.expert(c["expert"])["turename"])
            path = "/page/share/case/"
        elif kind == "2":
            c = self.course(iid)
            desc = "%s: a course by %s" % (c["title"], self.expert(c["expert"])["turename"])
            path = "/page/share/course/"
        else:
            raise Err("Unknown share type")
        return "ok", {"id": iid, "type": int(kind), "title": c["title"], "content": desc, "description": desc,
                      "url": self.url(path + iid), "thumb": self.media(c["thumb"])}


def page_html(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
            "<title>%s</title></head><body><h1>%s</h1>%s</body></html>" % (html.escape(title), html.escape(title), body))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StubApi/1"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_HEAD(self):
        self.route()

    def send(self, status, body, ctype, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def read_body(self):
        n = int(self.headers.get("Content-Length") or 0)
        if n > MAX_BODY:
            raise Err("Request too large")
        return self.rfile.read(n) if n else b""

    def route(self):
        st = self.server.state
        parts = urlsplit(self.path)
        path, self.host = unquote(parts.path), self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        try:
            body = self.read_body() if self.command == "POST" else b""
        except Err:
            self.close_connection = True
            return self.send(413, b"too large", "text/plain")
        m = re.fullmatch(r"/api/(\d+)/?", path)
        if m:
            return self.api(st, int(m.group(1)), body, parts.query)
        if path.startswith("/media/"):
            return self.media(st, path[7:])
        if path.startswith("/page/"):
            form = {k: v[0] for k, v in parse_qs(parts.query + "&" + body.decode("utf-8", "replace")).items()}
            with LOCK:
                out = self.page(st, path[6:].strip("/").split("/"), form)
            status, text = out if out else (404, page_html("Not found", "<p>No such page.</p>"))
            log("%s %s -> %d" % (self.command, path, status))
            return self.send(status, text.encode("utf-8"), "text/html; charset=utf-8")
        if path.startswith("/dev/sms/"):
            with LOCK:
                hit = [{"tel": t, "code": c["code"], "purpose": k} for (k, t), c in st.codes.items() if t == path[9:]]
            return self.send(200 if hit else 404, json.dumps(hit[-1] if hit else {}).encode(), "application/json")
        if path == "/dev/reset" and self.command == "POST":
            with LOCK:
                st.reset()
            log("state reset from " + st.path)
            return self.send(200, b'{"Code":1,"Message":"reset"}', "application/json")
        log("%s %s -> 404" % (self.command, path))
        self.send(404, b"not found", "text/plain")

    def api(self, st, action, body, query):
        text = ""
        if "json" in (self.headers.get("Content-Type") or ""):
            text = body.decode("utf-8", "replace")
        else:
            form = parse_qs(query + "&" + body.decode("utf-8", "replace"), keep_blank_values=True)
            text = (form.get("params") or [""])[0]
        code, result = 1, ""
        try:
            try:
                p = json.loads(text) if text.strip() else {}
            except ValueError:
                raise Err("Bad params: not JSON")
            if not isinstance(p, dict):
                raise Err("Bad params: not a JSON object")
            fn = getattr(Api, "a%d" % action, None)
            if fn is None:
                raise Err("Unknown action %d" % action)
            with LOCK:
                msg, result = fn(Api(st, self.host), p)
        except Err as e:
            code, msg, result = 0, FAIL_LABEL.get(action, str(e)), str(e)
        except (ValueError, TypeError, KeyError) as e:
            code, msg, result = 0, "Bad request: %s" % e, "Bad request"
        except Exception as e:  # a stub bug must still give the client an envelope
            code, msg, result = 0, "Server error: %r" % e, "Server error"
        log("%s /api/%d -> Code %d %s" % (self.command, action, code, msg if code == 1 or msg == result else "%s: %s" % (msg, result)))
        out = json.dumps({"Code": code, "Message": msg, "Result": result}, ensure_ascii=False).encode("utf-8")
        self.send(200, out, "application/json; charset=utf-8")

    def media(self, st, name):
        data = st.uploads.get(name)
        fpath = os.path.join(MEDIA_DIR, st.media.get(name, name))
        if data is None and ("/" in name or name.startswith(".") or not os.path.isfile(fpath)):
            log("%s /media/%s -> 404" % (self.command, name))
            return self.send(404, b"not found", "text/plain")
        size = len(data) if data is not None else os.path.getsize(fpath)
        ctype = TYPES.get(os.path.splitext(name)[1].lower(), "application/octet-stream")
        start, end, status = 0, size - 1, 200
        rng = self.headers.get("Range")
        if rng:
            m = re.fullmatch(r"\s*bytes=(\d*)-(\d*)\s*", rng)
            if m and m.group(1):
                start, end = int(m.group(1)), min(int(m.group(2)), size - 1) if m.group(2) else size - 1
            elif m and m.group(2):
                start = max(size - int(m.group(2)), 0)
            if not m or not (m.group(1) or m.group(2)) or start >= size or start > end:
                log("%s /media/%s Range %s -> 416" % (self.command, name, rng))
                return self.send(416, b"", ctype, [("Content-Range", "bytes */%d" % size), ("Accept-Ranges", "bytes")])
            status = 206
        log("%s /media/%s%s -> %d (%d bytes)" % (self.command, name, " " + rng if rng else "", status, end - start + 1))
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.end_headers()
        if self.command == "HEAD":
            return
        try:
            if data is not None:
                self.wfile.write(data[start:end + 1])
                return
            with open(fpath, "rb") as f:
                f.seek(start)
                left = end - start + 1
                while left > 0:
                    chunk = f.read(min(left, 64 << 10))
                    if not chunk:
                        break
                    self.wfile.write(chunk)
                    left -= len(chunk)
        except (BrokenPipeError, ConnectionResetError):
            self.close_connection = True

    def page(self, st, seg, form):
        """The web pages the data names; returns (status, html) or None."""
        api, esc = Api(st, self.host), html.escape
        kind, arg = seg[0], seg[1] if len(seg) > 1 else ""
        if kind == "agreement":
            return 200, page_html("User agreement", st.agreement)
        if kind == "expert":
            e = next((e for e in st.experts if e["id"] == arg), None)
            return e and (200, page_html(e["turename"], "<img src=\"%s\"><p>%s</p>%s" % (
                api.media(e["head_img"]), esc(e["team"]), e["intro"])))
        if kind == "review":
            r = next((r for r in st.reviews if r["id"] == arg), None)
            return r and (200, page_html(r["title"], "<p>%s, %s</p><img src=\"%s\">%s" % (
                esc(r["speak"]), esc(r["addtime"]), api.media(r["pic"]), r["body"])))
        if kind == "info":
            f = next((f for f in st.focus if f["id"] == arg and f.get("body")), None)
            return f and (200, page_html(f["title"], "<img src=\"%s\">%s" % (api.media(f["thumb"]), f["body"])))
        if kind == "ad":
            a = next((a for a in st.ads if a["id"] == arg), None)
            return a and (200, page_html(a["title"], "<img src=\"%s\">%s" % (api.media(a["pic"]), a["body"])))
        if kind == "share" and len(seg) == 3:
            try:
                item = api.case(seg[2]) if arg == "case" else api.course(seg[2]) if arg == "course" else None
            except Err:
                item = None
            return item and (200, page_html(item["title"], "<img src=\"%s\"><p>By %s. Open the app to read more.</p>" % (
                api.media(item["thumb"]), esc(api.expert(item["expert"])["turename"]))))
        if kind == "password-email":
            if self.command == "POST":
                u = api.find_user("email", form.get("email", "").strip())
                if u:
                    token = "%032x" % random.getrandbits(128)
                    st.mail_tokens[token] = (u["uid"], time.time() + CODE_TTL)
                    log("Reset mail for %s: %s" % (u["email"], api.url("/page/password-reset?token=" + token)))
                return 200, page_html("Find password", "<p>If this address is registered, a reset link was sent to it.</p>")
            return 200, page_html("Find password", "<form method=\"post\"><p>E-mail: <input name=\"email\" type=\"email\"></p>"
                                  "<p><button type=\"submit\">Send reset link</button></p></form>")
        if kind == "password-reset":
            token = form.get("token", "")
            uid, exp = st.mail_tokens.get(token, (None, 0))
            if uid is None or exp < time.time():
                return 400, page_html("Reset password", "<p>This link is invalid or has expired.</p>")
            if self.command == "POST":
                pw = form.get("password", "")
                if pw and pw == form.get("re_password"):
                    api.user(uid)["password"] = pw
                    del st.mail_tokens[token]
                    return 200, page_html("Reset password", "<p>Your password was changed.</p>")
            return 200, page_html("Reset password", "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"%s\">"
                                  "<p>New password: <input name=\"password\" type=\"password\"></p><p>Again: <input "
                                  "name=\"re_password\" type=\"password\"></p><p><button type=\"submit\">Save</button></p></form>"
                                  % esc(token))
        return None


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's HTTP API")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8090)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = ap.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.state = State(args.data)
    print("ready on http://%s:%d" % (args.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
