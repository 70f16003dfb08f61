#!/usr/bin/env python3
"""Stand-in for the app's web service (the host behind Constants.URL_BASE), which cannot be reached here.

One POST endpoint, /webservice_store_new_2.2.2/store.php, takes the JSON object the app sends as the
request body; its "function" picks the call. GET serves the images under the URL bases in Constants
(company logo, store avatars, rank and comment photos with their thumbnails) and the user guide.
The data is kept in memory, seeded from a JSON file at start and changed by the calls; every answer
is computed from that data and the request. Dates are "yyyy-MM-dd HH:mm:ss", US Pacific time.
Python 3 standard library only.

    python3 stubs/server.py --port 8080 [--seed stubs/seed.json]
"""
import argparse
import base64
import binascii
import json
import os
import re
import struct
import sys
import threading
import traceback
import zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlparse

try:
    from zoneinfo import ZoneInfo
    PACIFIC = ZoneInfo("America/Los_Angeles")
except Exception:  # no time zone database: fixed standard time
    PACIFIC = timezone(timedelta(hours=-8))

ENDPOINT = "/webservice_store_new_2.2.2/store.php"
NOTES = "/images/notes/"        # rank photos; the app shows NOTES + "thumbnails/" + last path segment
COMMENTS = "/images/comments/"  # respond photos, same layout
GUIDE = "/App-User-Guide-Client-User.pdf"
DATE = re.compile(r"^\d{4}-\d\d-\d\d \d\d:\d\d:\d\d$")
SCORES = {"up": 100, "average": 50, "down": 0}
NO_RANK = "no_rank"  # a quick rank (qr_status 1 form) may be a comment without a rank
RESOLVER_ROLES = (3, 52)

# Fields of each section, as the app's parsers read them.
FIELDS = {
    "user": "user_id role_id company_id user_username user_first_name user_last_name user_title user_email user_email_notification user_visible",
    "company": "company_id company_plan_id company_name mobile_company_logo company_domain company_status attachment_status",
    "divisions": "division_id division_name division_description company_id",
    "regions": "region_id region_name region_description account_id division_id",
    "location": "location_id region_id division_id company_id location_name location_description subgroup_visibility subcategory_visibility time_zone",
    "team": "team_id location_id team_name address team_avatar team_visible team_username open_issues_count unread_comment_count",
    "location_department": "location_department_id location_id department_id created_date modified_date",
    "team_departments": "team_department_id team_id department_id team_department_sort",
    "department": "department_id team_id department_name department_sort location_id company_id subcategory_availability access_view access_fill status qr_status",
    "user_division": "user_division_id user_id division_id",
    "user_region": "user_region_id user_id region_id",
    "user_location": "user_location_id user_id location_id",
    "user_team": "user_team_id user_id team_id",
    "category_role": "category_role_id department_id team_id role_id access_view access_fill",
    "sub_category": "sub_category_id sub_category_name cat_sort location_id status",
    "sub_category_department": "sub_category_department_id sub_category_id department_id ordinal",
    "value": "value_id team_id value_name value_description value_example value_public_feedback department_id ordinal_all ordinal_dept subgroup_id sub_category_id is_advanced_kpi status weight expected_resolution_time",
    "subgroup": "subgroup_id subgroup_name subgroup_sort location_id status sub_category_id",
    "open_issues": "user_value_id user_id user_first_name user_last_name department_name sub_category_name value_name user_value_description user_value_create_date value_id team_id file_name unread_comment_cnt is_resolved department_id sub_category_id",
    "open_issue_details": "comment_id user_id user_value_id comment file_name created_date user_first_name user_last_name",
    "unreadComments": "user_id team_id unread_count",
}
FIELDS = {name: fields.split() for name, fields in FIELDS.items()}

# Values of seed fields that a seed row leaves out (team_id / location_id 0: for every store / territory).
DEFAULTS = {
    "users": {"company_id": 1, "user_title": "", "user_email_notification": "1", "user_visible": "1", "active": True, "force_update": False},
    "company": {"company_plan_id": 1, "mobile_company_logo": "", "company_domain": "", "company_status": "active", "attachment_status": "1"},
    "divisions": {"division_description": "", "company_id": 1},
    "regions": {"region_description": "", "account_id": 1},
    "location": {"company_id": 1, "location_description": "", "subgroup_visibility": "1", "subcategory_visibility": "1", "time_zone": "PST"},
    "team": {"address": "", "team_avatar": "", "team_visible": "1", "team_username": "", "departments": []},
    "department": {"team_id": 0, "location_id": 0, "company_id": 1, "subcategory_availability": "1", "access_view": "1", "access_fill": "1", "status": 1, "qr_status": 0},
    "sub_category": {"cat_sort": 1, "location_id": 0, "status": 1},
    "subgroup": {"subgroup_sort": 1, "location_id": 0, "status": 1},
    "value": {"team_id": 0, "value_description": "", "value_example": "", "value_public_feedback": "0", "ordinal_all": 0, "ordinal_dept": 0,
              "is_advanced_kpi": "0", "status": 1, "weight": 1.0, "expected_resolution_time": 48.0},
    "user_values": {"user_value_description": "", "file_name": "", "is_resolved": 0, "general_comment": ""},
    "comments": {"file_name": ""},
}
TABLES = ["users", "company", "divisions", "regions", "location", "team", "department", "category_access", "sub_category",
          "sub_category_department", "subgroup", "value", "user_division", "user_region", "user_location", "user_team",
          "user_values", "comments"]


def now():
    return datetime.now(PACIFIC).strftime("%Y-%m-%d %H:%M:%S")


def to_int(value):
    if isinstance(value, bool):
        return None
    if isinstance(value, int):
        return value
    if isinstance(value, str) and re.fullmatch(r"\s*-?\d+\s*", value):
        return int(value)
    return None


def latest(*dates):
    """The latest of the given dates that are well formed, or None (then everything is sent)."""
    dates = [d for d in dates if isinstance(d, str) and DATE.match(d)]
    return max(dates) if dates else None


def png(width, height, colour):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = (b"\x00" + bytes.fromhex(colour.lstrip("#")) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def pdf(lines):
    """A one-page PDF showing the given lines."""
    esc = [l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") for l in lines]
    text = "BT /F1 13 Tf 50 760 Td 20 TL " + " ".join("(%s) '" % l for l in esc) + " ET"
    objects = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
               "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text)]
    out, offsets = b"%PDF-1.4\n", []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (number, body)).encode("latin-1", "replace")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode()
    out += b"".join(b"%010d 00000 n \n" % offset for offset in offsets)
    return out + ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode()


def image_kind(data):
    if data.startswith(b"\x89PNG"):
        return "png", "image/png"
    if data.startswith(b"\xff\xd8"):
        return "jpg", "image/jpeg"
    if data.startswith(b"GIF8"):
        return "gif", "image/gif"
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return "webp", "image/webp"
    return "bin", "application/octet-stream"


class Failure(Exception):
    def __init__(self, description, status="0"):
        super().__init__(description)
        self.description, self.status = description, status


class Data:
    def __init__(self, seed):
        self.seed_date = seed.get("seed_date", "2000-01-01 00:00:00")
        self.force_update_message = seed.get("force_update_message", "Please update the app.")
        self.roles = {r["role_id"]: r["role_name"] for r in seed.get("roles", [])}
        self.t = {}
        for name in TABLES:
            self.t[name] = [self.stamp(dict(DEFAULTS.get(name, {}), **row)) for row in seed.get(name, [])]
        for uv in self.t["user_values"]:  # a rank's form, sub category and sub group are its KPI's
            value = self.find("value", "value_id", uv["value_id"])
            for key in ("department_id", "sub_category_id", "subgroup_id"):
                uv.setdefault(key, value[key])
        # A store's departments give team_departments; a territory's are those of its stores;
        # category_access (role -> department) gives a category_role row for each store department.
        sort = {d["department_id"]: d["department_sort"] for d in self.t["department"]}
        self.t["team_departments"] = [self.stamp({"team_id": t["team_id"], "department_id": d, "team_department_sort": sort.get(d, "")})
                                      for t in self.t["team"] for d in t["departments"]]
        self.number("team_departments", "team_department_id")
        self.t["location_department"] = [self.stamp({"location_id": l["location_id"], "department_id": d,
                                                     "created_date": self.seed_date, "modified_date": self.seed_date})
                                         for l in self.t["location"]
                                         for d in sorted({d for t in self.t["team"] if t["location_id"] == l["location_id"] for d in t["departments"]})]
        self.number("location_department", "location_department_id")
        self.t["category_role"] = [self.stamp({"department_id": td["department_id"], "team_id": td["team_id"], "role_id": a["role_id"],
                                               "access_view": a["access_view"], "access_fill": a["access_fill"]})
                                   for td in self.t["team_departments"] for a in self.t["category_access"]
                                   if a["department_id"] == td["department_id"]]
        self.number("category_role", "category_role_id")
        # Last comment each user has read on each issue, and when.
        self.reads = {(r["user_id"], r["user_value_id"]): (r["comment_id"], self.seed_date) for r in seed.get("comment_reads", [])}
        self.images = {path: (png(w, h, colour), "image/png") for path, (w, h, colour) in seed.get("images", {}).items()}
        self.images[GUIDE] = (pdf(seed.get("guide", [])), "application/pdf")

    # ---- table helpers

    def stamp(self, row, when=None):
        row.setdefault("_created", when or self.seed_date)
        row.setdefault("_modified", row["_created"])
        return row

    def number(self, table, key):
        for i, row in enumerate(self.t[table], 1):
            row[key] = i

    def find(self, table, key, value):
        return next((r for r in self.t[table] if r[key] == value), None)

    def next_id(self, table, key):
        return max([r[key] for r in self.t[table]] + [0]) + 1

    def section(self, name, rows, since):
        """New / Update / Delete of rows changed since the date (all rows as New when it is None)."""
        def out(r):
            return {k: ("" if r.get(k) is None else r.get(k)) for k in FIELDS[name]}
        if since is None:
            return {"New": [out(r) for r in rows], "Update": [], "Delete": []}
        return {"New": [out(r) for r in rows if r["_created"] >= since],
                "Update": [out(r) for r in rows if r["_created"] < since <= r["_modified"]], "Delete": []}

    # ---- users and what they may see

    def user(self, req, key):
        user = self.find("users", "user_id", to_int(req.get(key)))
        if user is None:
            raise Failure("Unknown user.")
        if not user["active"]:
            raise Failure("Your account has been deactivated. Please contact your administrator.")
        if user["force_update"]:
            raise Failure(self.force_update_message, "5")
        if req.get("company_id") not in (None, "", 0, "0") and to_int(req.get("company_id")) != user["company_id"]:
            raise Failure("The user does not belong to company %s." % req.get("company_id"))
        return user

    def scope(self, user):
        """Divisions, regions, territories, stores and departments a user reaches through their assignments."""
        uid, cid = user["user_id"], user["company_id"]
        divs = {r["division_id"] for r in self.t["user_division"] if r["user_id"] == uid}
        regs = {r["region_id"] for r in self.t["user_region"] if r["user_id"] == uid}
        locs = {r["location_id"] for r in self.t["user_location"] if r["user_id"] == uid}
        teams = {r["team_id"] for r in self.t["user_team"] if r["user_id"] == uid}
        regs |= {r["region_id"] for r in self.t["regions"] if r["division_id"] in divs}
        locs |= {l["location_id"] for l in self.t["location"] if l["region_id"] in regs or l["division_id"] in divs}
        teams |= {t["team_id"] for t in self.t["team"] if t["location_id"] in locs}
        locs |= {t["location_id"] for t in self.t["team"] if t["team_id"] in teams}
        locs = {l["location_id"] for l in self.t["location"] if l["location_id"] in locs and l["company_id"] == cid}
        teams = {t["team_id"] for t in self.t["team"] if t["team_id"] in teams and t["location_id"] in locs}
        loc_rows = [l for l in self.t["location"] if l["location_id"] in locs]
        regs |= {l["region_id"] for l in loc_rows}
        divs |= {r["division_id"] for r in self.t["regions"] if r["region_id"] in regs} | {l["division_id"] for l in loc_rows}
        deps = {td["department_id"] for td in self.t["team_departments"] if td["team_id"] in teams}
        return {"divisions": divs, "regions": regs, "locations": locs, "teams": teams, "departments": deps}

    def store(self, scope, team_id, location_id=None):
        team = self.find("team", "team_id", to_int(team_id))
        if team is None:
            raise Failure("Unknown store %s." % team_id)
        if team["team_id"] not in scope["teams"]:
            raise Failure("The store %s is not assigned to you." % team["team_name"])
        if location_id not in (None, "") and to_int(location_id) != team["location_id"]:
            raise Failure("The store %s is not in territory %s." % (team["team_name"], location_id))
        return team

    def access(self, team, department_id, role_id, kind):
        return any(r["team_id"] == team["team_id"] and r["department_id"] == department_id and r["role_id"] == role_id and r[kind] == 1
                   for r in self.t["category_role"])

    # ---- issues (ranks "down") and their comments

    def issues(self, teams, resolved=False):
        return [uv for uv in self.t["user_values"] if uv["user_value_rank"] == "down" and uv["team_id"] in teams
                and (resolved or not uv["is_resolved"])]

    def unread(self, user_id, uv):
        last = self.reads.get((user_id, uv["user_value_id"]), (0, None))[0]
        return sum(1 for c in self.t["comments"] if c["user_value_id"] == uv["user_value_id"] and c["user_id"] != user_id and c["comment_id"] > last)

    def team_row(self, team, user_id):
        open_issues = self.issues({team["team_id"]})
        return dict(team, open_issues_count=len(open_issues), unread_comment_count=sum(self.unread(user_id, uv) for uv in open_issues))

    def unread_row(self, team_id, user_id):
        return {"user_id": user_id, "team_id": team_id, "unread_count": self.team_row(self.find("team", "team_id", team_id), user_id)["unread_comment_count"]}

    def issue_json(self, uv, user_id):
        ranker = self.find("users", "user_id", uv["user_id"]) or {}
        row = dict(uv, user_first_name=ranker.get("user_first_name", ""), user_last_name=ranker.get("user_last_name", ""),
                   department_name=self.find("department", "department_id", uv["department_id"])["department_name"],
                   sub_category_name=(self.find("sub_category", "sub_category_id", uv["sub_category_id"]) or {}).get("sub_category_name", ""),
                   value_name=self.find("value", "value_id", uv["value_id"])["value_name"], unread_comment_cnt=self.unread(user_id, uv))
        return {k: row[k] for k in FIELDS["open_issues"]}

    def comment_json(self, comment):
        author = self.find("users", "user_id", comment["user_id"]) or {}
        row = dict(comment, user_first_name=author.get("user_first_name", ""), user_last_name=author.get("user_last_name", ""))
        return {k: row[k] for k in FIELDS["open_issue_details"]}

    def team_issues(self, team, user_id):
        open_issues = self.issues({team["team_id"]})
        ids = {uv["user_value_id"] for uv in open_issues}
        return {"open_issues": [self.issue_json(uv, user_id) for uv in open_issues],
                "open_issue_details": [self.comment_json(c) for c in self.t["comments"] if c["user_value_id"] in ids]}

    def issue(self, user, scope, user_value_id, team_id=None):
        uv = self.find("user_values", "user_value_id", to_int(user_value_id))
        if uv is None or uv["user_value_rank"] != "down":
            raise Failure("Unknown open issue %s." % user_value_id)
        if team_id not in (None, "") and to_int(team_id) != uv["team_id"]:
            raise Failure("The issue %s is not an issue of store %s." % (user_value_id, team_id))
        self.store(scope, uv["team_id"])
        return uv

    # ---- sections

    def entity_sections(self, user, scope, since):
        uid = user["user_id"]
        pick = lambda table, key, ids: [r for r in self.t[table] if r[key] in ids]
        mine = lambda table: [r for r in self.t[table] if r["user_id"] == uid]
        return {
            "user": self.section("user", [user], since),
            "company": self.section("company", pick("company", "company_id", {user["company_id"]}), since),
            "divisions": self.section("divisions", pick("divisions", "division_id", scope["divisions"]), since),
            "regions": self.section("regions", pick("regions", "region_id", scope["regions"]), since),
            "location": self.section("location", pick("location", "location_id", scope["locations"]), since),
            "team": self.section("team", [self.team_row(t, uid) for t in pick("team", "team_id", scope["teams"])], since),
            "location_department": self.section("location_department", pick("location_department", "location_id", scope["locations"]), since),
            "team_departments": self.section("team_departments", pick("team_departments", "team_id", scope["teams"]), since),
            "department": self.section("department", pick("department", "department_id", scope["departments"]), since),
            "user_division": self.section("user_division", mine("user_division"), since),
            "user_region": self.section("user_region", mine("user_region"), since),
            "user_location": self.section("user_location", mine("user_location"), since),
            "user_team": self.section("user_team", mine("user_team"), since),
        }

    def ff_sections(self, scope, since):
        deps = scope["departments"]
        subcats = {r["sub_category_id"] for r in self.t["sub_category_department"] if r["department_id"] in deps}
        return {
            "category_role": self.section("category_role", [r for r in self.t["category_role"] if r["team_id"] in scope["teams"]], since),
            "sub_category": self.section("sub_category", [r for r in self.t["sub_category"] if r["sub_category_id"] in subcats], since),
            "sub_category_department": self.section("sub_category_department", [r for r in self.t["sub_category_department"] if r["department_id"] in deps], since),
            "value": self.section("value", [r for r in self.t["value"] if r["department_id"] in deps], since),
            "subgroup": self.section("subgroup", [r for r in self.t["subgroup"] if r["sub_category_id"] in subcats], since),
        }

    def issue_sections(self, user, scope, since):
        uid = user["user_id"]
        every = self.issues(scope["teams"], resolved=True)
        if since is None:
            new, changed = [uv for uv in every if not uv["is_resolved"]], []
            teams = sorted(scope["teams"])
        else:
            new = [uv for uv in every if uv["_created"] >= since and not uv["is_resolved"]]
            changed = [uv for uv in every if uv["_created"] < since and
                       (uv["_modified"] >= since or (self.reads.get((uid, uv["user_value_id"])) or (0, ""))[1] >= since)]
            teams = sorted({uv["team_id"] for uv in new + changed})
        ids = {uv["user_value_id"] for uv in new + changed if not uv["is_resolved"]}
        comments = [c for c in self.t["comments"] if c["user_value_id"] in ids and (since is None or c["_created"] >= since)]
        counts = [{"team_id": t, "open_issues_count": len(self.issues({t}))} for t in teams]
        unread = [self.unread_row(t, uid) for t in teams]
        return {
            "open_issues": {"New": [self.issue_json(uv, uid) for uv in new],
                            "Update": [self.issue_json(uv, uid) for uv in changed if not uv["is_resolved"]],
                            "Delete": [self.issue_json(uv, uid) for uv in changed if uv["is_resolved"]]},
            "open_issue_details": {"New": [self.comment_json(c) for c in comments], "Update": [], "Delete": []},
            "openIssue": {"New": [], "Update": counts, "Delete": []},
            "unreadComments": {"New": unread if since is None else [], "Update": [] if since is None else unread, "Delete": []},
            "is_openIssuesUpdated": bool(new or changed or comments),
        }

    # ---- ranks, responds, resolves: each checked whole before anything is stored

    def images_of(self, items):
        if not isinstance(items, list):
            raise Failure("Images must be a list of Base64 texts.")
        images = []
        for n, text in enumerate(items, 1):
            if not isinstance(text, str) or not text.strip():
                continue
            text = text.split("base64,", 1)[-1]
            try:
                data = base64.b64decode(text + "=" * (-len(re.sub(r"[^A-Za-z0-9+/]", "", text)) % 4))
            except (binascii.Error, ValueError):
                raise Failure("Image %d is not valid Base64 data." % n)
            if not data:
                raise Failure("Image %d is empty." % n)
            images.append(data)
        return images

    def save_images(self, base, prefix, images):
        names = []
        for n, data in enumerate(images, 1):
            ext, kind = image_kind(data)
            names.append("%s%s_%d.%s" % (base, prefix, n, ext))
            self.images[names[-1]] = (data, kind)
        return ",".join(names)

    def check_form(self, user, store_id, department_id, entries):
        scope = self.scope(user)
        team = self.store(scope, store_id)
        dep = self.find("department", "department_id", to_int(department_id))
        if dep is None or dep["status"] != 1 or dep["department_id"] not in team["departments"]:
            raise Failure("The feedback form %s is not assigned to store %s." % (department_id, team["team_name"]))
        if not self.access(team, dep["department_id"], user["role_id"], "access_fill"):
            raise Failure("You do not have permission to fill the feedback form %s." % dep["department_name"])
        if not entries:
            raise Failure("Please rank at least one KPI.")
        ranks = []
        for value_id, entry in entries:
            value = self.find("value", "value_id", to_int(value_id))
            if value is None or value["department_id"] != dep["department_id"] or value["status"] != 1:
                raise Failure("The KPI %s is not part of the feedback form %s." % (value_id, dep["department_name"]))
            rank = str(entry.get("rateInfo") or "").strip().lower()
            if rank not in SCORES and not (rank == NO_RANK and dep["qr_status"] == 1):
                raise Failure("The KPI %s has no rank (up, average or down)." % value["value_name"])
            ranks.append((value, rank, str(entry.get("uploadNotes") or ""), self.images_of(entry.get("kpiImageData") or [])))
        return team, dep, ranks

    def save_form(self, user, form, general_comment, submitted_date):
        team, dep, ranks = form
        received = now()
        created = submitted_date if isinstance(submitted_date, str) and DATE.match(submitted_date) else received
        ids = []
        for value, rank, notes, images in ranks:
            uv_id = self.next_id("user_values", "user_value_id")
            self.t["user_values"].append(self.stamp({
                "user_value_id": uv_id, "user_id": user["user_id"], "team_id": team["team_id"], "value_id": value["value_id"],
                "department_id": dep["department_id"], "sub_category_id": value["sub_category_id"], "subgroup_id": value["subgroup_id"],
                "user_value_rank": rank, "user_value_description": notes, "user_value_create_date": created,
                "file_name": self.save_images(NOTES, "uv%d" % uv_id, images), "is_resolved": 0,
                "general_comment": general_comment or ""}, received))
            ids.append(uv_id)
        return ids

    def check_respond(self, req):
        user = self.user(req, "user_id")
        uv = self.issue(user, self.scope(user), req.get("user_value_id"))
        comment = str(req.get("comment") or "").strip()
        images = self.images_of(req.get("image") or [])
        if not comment and not images:
            raise Failure("Please enter a comment or add a photo to respond.")
        return user, uv, comment, images

    def save_comment(self, user, uv, comment, images):
        when = now()
        comment_id = self.next_id("comments", "comment_id")
        row = self.stamp({"comment_id": comment_id, "user_value_id": uv["user_value_id"], "user_id": user["user_id"], "comment": comment,
                          "created_date": when, "file_name": self.save_images(COMMENTS, "c%d" % comment_id, images)}, when)
        self.t["comments"].append(row)
        self.reads[(user["user_id"], uv["user_value_id"])] = (comment_id, when)
        uv["_modified"] = when
        return row

    def check_resolve(self, req):
        user = self.user(req, "user_id")
        if user["role_id"] not in RESOLVER_ROLES:
            raise Failure("You do not have permission to resolve issues.")
        uv = self.issue(user, self.scope(user), req.get("user_value_id"), req.get("team_id"))
        return user, uv, str(req.get("comment") or "").strip()

    def save_resolve(self, user, uv, comment):
        if comment:
            self.save_comment(user, uv, comment, [])
        if not uv["is_resolved"]:
            uv.update(is_resolved=1, _modified=now())

    # ---- the functions

    def authenticateLogin(self, req):
        username, password = str(req.get("username") or ""), str(req.get("password") or "")
        if not username or not password:
            raise Failure("Please enter your username and password.")
        user = next((u for u in self.t["users"] if u["user_username"].lower() == username.lower()), None)
        if user is None or user["password"] != password:
            raise Failure("Incorrect username or password.")
        if not user["active"]:
            raise Failure("Your account has been deactivated. Please contact your administrator.", "2")
        self.user({"user_id": user["user_id"]}, "user_id")
        company = self.find("company", "company_id", user["company_id"]) or {}
        return {"Description": "Welcome, %s." % user["user_first_name"], "user_id": user["user_id"], "company_id": user["company_id"],
                "role_id": user["role_id"], "user_first_name": user["user_first_name"], "user_last_name": user["user_last_name"],
                "role_name": self.roles.get(user["role_id"], ""), "company_name": company.get("company_name", "")}

    def forgotPassword(self, req):
        email = str(req.get("emailId") or "").strip()
        if not email:
            raise Failure("Please enter your e-mail address.")
        user = next((u for u in self.t["users"] if u["user_email"].lower() == email.lower()), None)
        if user is None:
            raise Failure("No account is registered with %s." % email)
        return {"Description": "Instructions to reset your password have been sent to %s." % user["user_email"]}

    def entityHierarchy(self, req):
        user = self.user(req, "UserID")
        scope = self.scope(user)
        out = self.entity_sections(user, scope, None)
        out["unreadComments"] = {"New": [self.unread_row(t, user["user_id"]) for t in sorted(scope["teams"])], "Update": [], "Delete": []}
        return out

    def syncDbData(self, req):
        # lastServerHitDate is kept per device, not per user, so the user's own dates are used.
        user = self.user(req, "UserID")
        scope = self.scope(user)
        out = self.entity_sections(user, scope, latest(req.get("syncDate"), req.get("entitySyncDate")))
        out.update(self.ff_sections(scope, latest(req.get("syncDate"), req.get("ffSyncDate"))))
        out.update(self.issue_sections(user, scope, latest(req.get("syncDate"))))
        return out

    def ffHierarchy(self, req):
        user = self.user(req, "UserID")
        scope = self.scope(user)
        team = self.store(scope, req.get("team_id"), req.get("location_id"))
        out = self.ff_sections(scope, None)
        out.update(self.team_issues(team, user["user_id"]))
        return out

    def openIssues(self, req):
        user = self.user(req, "UserID")
        return self.team_issues(self.store(self.scope(user), req.get("team_id")), user["user_id"])

    def postFeedbackForm(self, req):
        user = self.user(req, "user_id")
        entries = [(key, entry) for key, entry in req.items() if re.fullmatch(r"\d+", key) and isinstance(entry, dict)]
        form = self.check_form(user, req.get("store_id"), req.get("department_id"), entries)
        ids = self.save_form(user, form, req.get("general_comment"), req.get("submitted_date"))
        return {"Description": "Feedback form submitted.", "user_value_ids": ids}

    def kpiPost(self, req):
        if req.get("mode") != "offline":
            raise Failure("Unknown mode %s." % req.get("mode"))
        data, respond, resolve = (req.get(k) or [] for k in ("data", "respond", "resolve"))
        if not all(isinstance(x, list) and all(isinstance(i, dict) for i in x) for x in (data, respond, resolve)):
            raise Failure("data, respond and resolve must be lists of objects.")
        if not (data or respond or resolve):
            raise Failure("Nothing to upload.")
        groups = {}
        for item in data:  # one group per queued form
            key = tuple(str(item.get(k, "")) for k in ("user_id", "store_id", "department_id", "general_comment", "submitted_date"))
            groups.setdefault(key, []).append((item.get("value_id"), item))
        forms = []
        for key, entries in groups.items():
            user = self.user({"user_id": key[0]}, "user_id")
            forms.append((user, self.check_form(user, key[1], key[2], entries), key[3], key[4]))
        responds = [self.check_respond(item) for item in respond]
        resolves = [self.check_resolve(item) for item in resolve]
        for user, form, general_comment, submitted_date in forms:
            self.save_form(user, form, general_comment, submitted_date)
        for args in responds:
            self.save_comment(*args)
        for args in resolves:
            self.save_resolve(*args)
        return {"Description": "Uploaded %d feedback forms, %d responds and %d resolves." % (len(forms), len(responds), len(resolves))}

    def storeProfile(self, req):
        user = self.user(req, "user_id")
        team = self.store(self.scope(user), req.get("team_id"), req.get("location_id"))
        ranks = lambda teams: [uv for uv in self.t["user_values"] if uv["team_id"] in teams and uv["user_value_rank"] in SCORES]
        score = lambda rows: int(sum(SCORES[uv["user_value_rank"]] for uv in rows) / len(rows) + 0.5) if rows else -1
        store_ranks = ranks({team["team_id"]})
        territory = {t["team_id"] for t in self.t["team"] if t["location_id"] == team["location_id"]}
        snapshot = []
        for dep in sorted(self.t["department"], key=lambda d: (str(d["department_sort"]).zfill(9), d["department_id"])):
            if dep["department_id"] in team["departments"] and dep["status"] == 1 and self.access(team, dep["department_id"], user["role_id"], "access_view"):
                rows = [uv for uv in store_ranks if uv["department_id"] == dep["department_id"]]
                snapshot.append(dict({"department_id": dep["department_id"], "department_name": dep["department_name"]},
                                     **{rank: sum(1 for uv in rows if uv["user_value_rank"] == rank) for rank in SCORES}))
        return {"location_rank": score(store_ranks), "territory_rank": score(ranks(territory)), "snapshot_data": snapshot}

    def reset_unread_comments(self, req):
        user = self.user(req, "user_id")
        uv = self.issue(user, self.scope(user), req.get("user_value_id"), req.get("team_id"))
        last = max([c["comment_id"] for c in self.t["comments"] if c["user_value_id"] == uv["user_value_id"]] + [0])
        self.reads[(user["user_id"], uv["user_value_id"])] = (last, now())
        return {"Description": "Comments marked as read."}

    def respondIssue(self, req):
        row = self.save_comment(*self.check_respond(req))
        return {"Description": "Response added.", "comment_id": row["comment_id"], "created_date": row["created_date"], "file_name": row["file_name"]}

    def resolveIssue(self, req):
        user, uv, comment = self.check_resolve(req)
        was_resolved = uv["is_resolved"]
        self.save_resolve(user, uv, comment)
        return {"Description": "The issue was already resolved." if was_resolved else "Issue resolved."}

    FUNCTIONS = ("authenticateLogin", "forgotPassword", "entityHierarchy", "syncDbData", "ffHierarchy", "openIssues", "postFeedbackForm",
                 "kpiPost", "storeProfile", "reset_unread_comments", "respondIssue", "resolveIssue")

    def call(self, req):
        name = req.get("function")
        try:
            if name not in self.FUNCTIONS:
                raise Failure("Unknown function %s." % name)
            out = {"Status": "1"}
            out.update(getattr(self, name)(req))
            out["Date"] = now()
            return out
        except Failure as failure:
            return {"Status": failure.status, "Description": failure.description}
        except Exception as error:  # a request the checks above did not foresee
            traceback.print_exc()
            return {"Status": "0", "Description": "The server could not handle the request: %s" % error}


class Handler(BaseHTTPRequestHandler):
    server_version = "WebServiceStandIn/1.0"

    def body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, code, data, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.body()
        if urlparse(self.path).path != ENDPOINT:
            return self.send(404, b"Not found", "text/plain")
        try:
            req = json.loads(body.decode("utf-8") or "null")
        except ValueError:
            req = None
        if not isinstance(req, dict):
            reply = {"Status": "0", "Description": "The request body is not a JSON object."}
        else:
            with self.server.lock:
                reply = self.server.data.call(req)
        sys.stderr.write("  %s -> Status %s %s\n" % (req.get("function") if isinstance(req, dict) else "?", reply["Status"], reply.get("Description", "")))
        self.send(200, json.dumps(reply).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        path = unquote(urlparse(self.path).path)
        for base in (NOTES, COMMENTS):
            if path.startswith(base + "thumbnails/"):
                path = base + path[len(base + "thumbnails/"):]
        with self.server.lock:
            found = self.server.data.images.get(path)
        if found is None:
            return self.send(404, b"Not found", "text/plain")
        self.send(200, found[0], found[1])


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's web service.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        data = Data(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data, server.lock = data, threading.Lock()
    print("web service stand-in on http://127.0.0.1:%d%s (seed %s)" % (args.port, ENDPOINT, args.seed), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
