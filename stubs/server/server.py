#!/usr/bin/env python3
# Stand-in for the safety-checklist app's backend, which can't be had: a small HTTPS server
# (stdlib only) that answers the app's four host names (audit-server, service, rewards-api and
# checklist .example) on one port and routes by path. It serves, from its own data (seed.json,
# held in memory while it runs and changed by submissions and gift orders):
#   POST /api/login (username, password)          POST /api/forgot_password (email)
#   GET  /api/listeQuestion?idChecklist=N         POST /api/submitReponse (multipart or urlencoded)
#   GET  /api/gift?pays=N&user_id=M (bare array)  GET  /api/send_request_gift?user_id=M&gift_id=G
#   GET  /images/<name>.png (from images/ here)
# JSON replies use the envelope {"success", "message", "data"} (no data on refusals); every
# request, submission and gift order is written as one JSON line to the log file, and submitted
# photos are saved in the folder <log file without extension>-photos/ beside it.
#
# Start:  python3 stubs/server/server.py --cert CERT.pem --key KEY.pem --log LOGFILE
#                 [--port 443] [--host 127.0.0.1] [--data stubs/server/seed.json]
# Point the JVM at it with -Djdk.net.hosts.file=stubs/server/hosts and trust CERT.pem.
#
# Seed users:  camille.martin@example.com / Camille2024  (France, 120 points, can_see_gift true)
#              lucas.bernard@example.com  / Lucas2024    (Maroc, no gifts, 40 points, can_see_gift false)
import argparse
import email.parser
import email.policy
import json
import os
import re
import ssl
import sys
import threading
import time
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
# Entity type ids (DataConstant) -> keys of entitesControler; 9 stands for types 1, 7 and 5.
ENTITY_KEYS = {1: "Chauffeur", 2: "Client", 3: "Conducteur", 4: "Depot", 5: "Remorque",
               6: "SiteClient", 7: "Tracteur", 8: "Transporteur", 10: "Voiture",
               11: "entreprise_exterieure", 12: "engin", 13: "chantier", 14: "equipement"}
# Allowed answers per question type; type 5 (free text) needs any non-blank text.
ALLOWED = {1: range(0, 2), 2: range(0, 3), 3: range(1, 6), 4: range(1, 11)}
# Points rule: each accepted submission earns 10 points per answered question + 5 per photo.
POINTS_PER_ANSWER, POINTS_PER_PHOTO = 10, 5


class Refused(Exception):
    pass


def as_int(text):
    text = str(text).strip() if text is not None else ""
    return int(text) if re.fullmatch(r"-?\d+", text) else None


def as_float(text):
    try:
        return float(text)
    except (TypeError, ValueError):
        return None


def ok(message, data=None, **top):
    reply = {"success": True, "message": message}
    if data is not None:
        reply["data"] = data
    reply.update(top)
    return reply


class Store:
    def __init__(self, data_path, log_path):
        with open(data_path, encoding="utf-8") as f:
            seed = json.load(f)
        self.users = {u["id"]: u for u in seed["users"]}
        self.gifts = {p["id"]: p["cadeaux"] for p in seed["pays"]}
        self.checklists = {c["id"]: c for c in seed["checklists"]}
        self.submissions, self.orders = [], []
        self.lock = threading.RLock()
        self.log_file = open(log_path, "a", encoding="utf-8")
        self.photo_dir = os.path.splitext(os.path.abspath(log_path))[0] + "-photos"
        self.run = time.strftime("%Y%m%d-%H%M%S")

    def log(self, entry):
        with self.lock:
            entry = {"time": time.strftime("%Y-%m-%dT%H:%M:%S"), **entry}
            self.log_file.write(json.dumps(entry, ensure_ascii=False) + "\n")
            self.log_file.flush()

    def user_by_email(self, email):
        email = (email or "").strip().lower()
        return next((u for u in self.users.values() if u["email"].lower() == email), None)

    def next_gift(self, user):
        # Next gift rule: among the gifts of the user's country, the cheapest one costing more
        # points than the user has; if the user can afford them all, the most expensive one;
        # if the country has no gift, an empty name and 0.
        gifts = sorted(self.gifts.get(user["pays_id"], []), key=lambda g: g["point"])
        if not gifts:
            return "", 0
        gift = next((g for g in gifts if g["point"] > user["point"]), gifts[-1])
        return gift["libelle"], gift["point"]

    def points_view(self, user):
        name, point = self.next_gift(user)
        return {"point": user["point"], "can_see_gift": user["can_see_gift"],
                "next_gift_name": name, "next_gift_point": point}

    # ---- endpoints: each takes (params, files) and returns the reply body or raises Refused

    def login(self, p, files):
        user = self.user_by_email(p.get("username"))
        if user is None or p.get("password") != user["password"]:
            raise Refused("Adresse e-mail ou mot de passe incorrect.")
        with self.lock:
            checklists = [{k: c[k] for k in ("id", "libelle", "image", "gudie_entitee")}
                          for c in self.checklists.values() if c["user_id"] == user["id"]]
            data = {"id": user["id"], "username": user["username"], "pays_id": user["pays_id"],
                    "entitesControler": user["entitesControler"], "checklist": checklists,
                    **self.points_view(user)}
        return ok("Connexion réussie.", data)

    def forgot_password(self, p, files):
        user = self.user_by_email(p.get("email"))
        if user is None:
            raise Refused("Aucun compte n'est associé à cette adresse e-mail.")
        self.log({"type": "password_reset", "user_id": user["id"], "email": user["email"]})
        return ok("Un lien de réinitialisation du mot de passe a été envoyé à " + user["email"] + ".")

    def list_questions(self, p, files):
        checklist = self.checklists.get(as_int(p.get("idChecklist")))
        if checklist is None:
            raise Refused("Checklist inconnue.")
        return ok("Liste des questions.", [{k: q[k] for k in ("id", "question", "typeQuestion")}
                                           for q in checklist["questions"]])

    def check_guide(self, user, checklist, text):
        try:
            guide = json.loads(text) if text.strip() else {}
        except ValueError:
            guide = None
        if not isinstance(guide, dict):
            raise Refused("Le guide des entités est illisible.")
        needed = set()
        for t in checklist["gudie_entitee"].split(","):
            needed |= {1, 7, 5} if int(t) == 9 else {int(t)}
        for key, value in guide.items():
            t = as_int(key)
            if t not in needed:
                raise Refused(f"Le type d'entité {key} n'est pas demandé par cette checklist.")
            ids = {e["id"] for e in user["entitesControler"].get(ENTITY_KEYS[t], [])}
            if as_int(value) not in ids:
                raise Refused(f"Entité {value} inconnue pour le type {ENTITY_KEYS[t]}.")
        missing = sorted(needed - {as_int(k) for k in guide})
        if missing:
            raise Refused("Entité manquante : " + ", ".join(ENTITY_KEYS[t] for t in missing) + ".")
        return guide

    def submit(self, p, files):
        user = self.users.get(as_int(p.get("user_id")))
        if user is None:
            raise Refused("Utilisateur inconnu.")
        checklist = self.checklists.get(as_int(p.get("idChecklist")))
        if checklist is None or checklist["user_id"] != user["id"]:
            raise Refused("Cette checklist n'existe pas ou ne vous est pas attribuée.")
        questions = {q["id"]: q for q in checklist["questions"]}
        guide = self.check_guide(user, checklist, p.get("guide_entite", ""))
        lat, lon = as_float(p.get("lattitude")), as_float(p.get("longitude"))
        if lat is None or lon is None or not (-90 <= lat <= 90 and -180 <= lon <= 180):
            raise Refused("Position GPS invalide.")
        if not p.get("question", "").strip():
            raise Refused("Aucune réponse n'a été envoyée.")
        ids = [as_int(s) for s in p["question"].split(",")]
        if None in ids:
            raise Refused("Identifiant de question invalide.")
        answers = p.get("reponse", "").split(",")
        # The app joins answers with bare commas: a free text holding commas is glued back
        # together when it is the only free-text answer sent.
        free = [i for i, q in enumerate(ids) if questions.get(q, {}).get("typeQuestion") == 5]
        extra = len(answers) - len(ids)
        if extra > 0 and len(free) == 1:
            k = free[0]
            answers[k:k + extra + 1] = [",".join(answers[k:k + extra + 1])]
        if len(answers) != len(ids):
            raise Refused(f"{len(ids)} question(s) pour {len(answers)} réponse(s).")
        seen = set()
        for qid, answer in zip(ids, answers):
            if qid not in questions:
                raise Refused(f"La question {qid} n'appartient pas à cette checklist.")
            if qid in seen:
                raise Refused(f"La question {qid} a reçu deux réponses.")
            seen.add(qid)
            kind = questions[qid]["typeQuestion"]
            valid = answer.strip() != "" if kind == 5 else as_int(answer) in ALLOWED[kind]
            if not valid:
                raise Refused(f"Réponse libre vide pour la question {qid}." if kind == 5 else
                              f"Réponse « {answer} » invalide pour la question {qid}.")
        try:
            notes = json.loads(p.get("note") or "{}")
        except ValueError:
            notes = None
        if not isinstance(notes, dict):
            raise Refused("Les notes sont illisibles.")
        for key in notes:
            if as_int(key) not in questions:
                raise Refused(f"Note pour la question {key}, qui n'appartient pas à cette checklist.")
        photos = {}
        for field, filename, content in files:
            qid = as_int(os.path.splitext(os.path.basename(filename))[0])
            if field != "photos[]" or qid not in questions:
                raise Refused(f"La photo {filename} ne correspond à aucune question de la checklist.")
            if qid in photos:
                raise Refused(f"Deux photos pour la question {qid}.")
            if not content:
                raise Refused(f"La photo {filename} est vide.")
            photos[qid] = content
        with self.lock:
            number = len(self.submissions) + 1
            folder = os.path.join(self.photo_dir, f"{self.run}-{number}")
            saved = []
            for qid, content in photos.items():
                os.makedirs(folder, exist_ok=True)
                saved.append(os.path.join(folder, f"{qid}.jpg"))
                with open(saved[-1], "wb") as f:
                    f.write(content)
            earned = POINTS_PER_ANSWER * len(ids) + POINTS_PER_PHOTO * len(photos)
            user["point"] += earned
            record = {"id": number, "user_id": user["id"], "idChecklist": checklist["id"],
                      "guide_entite": guide, "lattitude": lat, "longitude": lon,
                      "reponses": [{"question": q, "reponse": a, "note": notes.get(str(q))}
                                   for q, a in zip(ids, answers)],
                      "photos": saved, "points_gagnes": earned, "point": user["point"]}
            self.submissions.append(record)
            self.log({"type": "submission", **record})
            return ok(f"Vos réponses ont été enregistrées : {earned} points gagnés.",
                      {"id": number, "points_gagnes": earned}, **self.points_view(user))

    def gift_list(self, p, files):
        return [{k: g[k] for k in ("id", "libelle", "image", "point")}
                for g in self.gifts.get(as_int(p.get("pays")), [])]

    def order_gift(self, p, files):
        user = self.users.get(as_int(p.get("user_id")))
        if user is None:
            raise Refused("Utilisateur inconnu.")
        gift_id = as_int(p.get("gift_id"))
        gift = next((g for g in self.gifts.get(user["pays_id"], []) if g["id"] == gift_id), None)
        if gift is None:
            raise Refused("Ce cadeau n'existe pas dans votre pays.")
        with self.lock:
            if user["point"] < gift["point"]:
                raise Refused(f"Points insuffisants : il faut {gift['point']} points, "
                              f"vous en avez {user['point']}.")
            user["point"] -= gift["point"]
            order = {"id": len(self.orders) + 1, "user_id": user["id"], "gift_id": gift["id"],
                     "libelle": gift["libelle"], "cout": gift["point"], "point": user["point"]}
            self.orders.append(order)
            self.log({"type": "gift_order", **order})
            view = self.points_view(user)
        return ok(f"Votre commande « {gift['libelle']} » a été enregistrée.",
                  {k: view[k] for k in ("point", "next_gift_name", "next_gift_point")})


def parse_multipart(content_type, body):
    head = b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n"
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
    fields, files = {}, []
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        content = part.get_payload(decode=True) or b""
        if part.get_filename() is not None:
            files.append((name, part.get_filename(), content))
        else:
            fields.setdefault(name, content.decode(part.get_content_charset() or "utf-8", "replace"))
    return fields, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60
    store = None
    routes = {}

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                body += self.rfile.read(size)
                self.rfile.readline()
                if size == 0:
                    return body
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def answer(self, method):
        url = urlsplit(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files = []
        if method == "POST":
            body, ctype = self.read_body(), self.headers.get("Content-Type", "")
            if ctype.lower().startswith("multipart/form-data"):
                fields, files = parse_multipart(ctype, body)
                params.update(fields)
            else:
                params.update({k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"),
                                                            keep_blank_values=True).items()})
        self.store.log({"type": "request", "method": method, "host": self.headers.get("Host"),
                        "path": url.path, "params": params,
                        "files": [{"name": n, "filename": f, "size": len(c)} for n, f, c in files]})
        if url.path.startswith("/images/") and method == "GET":
            name = url.path[len("/images/"):]
            path = os.path.join(HERE, "images", name)
            if re.fullmatch(r"[\w-]+\.png", name) and os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.send(200, f.read(), "image/png")
            return self.send(404, {"success": False, "message": "Image introuvable."})
        route = self.routes.get(url.path)
        if route is None:
            return self.send(404, {"success": False, "message": "Ressource introuvable."})
        if route[0] != method:
            return self.send(405, {"success": False, "message": "Méthode non autorisée."})
        try:
            self.send(200, route[1](params, files))
        except Refused as refusal:
            self.send(200, {"success": False, "message": str(refusal)})
        except Exception:
            traceback.print_exc()
            self.send(500, {"success": False, "message": "Erreur interne du serveur."})

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, client_address):
        # The TLS handshake runs here, in the request's own thread, not in accept().
        try:
            request.settimeout(Handler.timeout)
            request.do_handshake()
        except (ssl.SSLError, OSError) as error:
            sys.stderr.write(f"TLS handshake failed with {client_address[0]}: {error}\n")
            return
        super().finish_request(request, client_address)


def main():
    parser = argparse.ArgumentParser(description="Stand-in backend of the safety-checklist app.")
    parser.add_argument("--cert", required=True)
    parser.add_argument("--key", required=True)
    parser.add_argument("--log", required=True)
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--data", default=os.path.join(HERE, "seed.json"))
    args = parser.parse_args()

    store = Store(args.data, args.log)
    Handler.store = store
    Handler.routes = {"/api/login": ("POST", store.login),
                      "/api/forgot_password": ("POST", store.forgot_password),
                      "/api/listeQuestion": ("GET", store.list_questions),
                      "/api/submitReponse": ("POST", store.submit),
                      "/api/gift": ("GET", store.gift_list),
                      "/api/send_request_gift": ("GET", store.order_gift)}
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server = Server((args.host, args.port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True,
                                        do_handshake_on_connect=False)
    sys.stderr.write(f"Serveur de substitution sur https://{args.host}:{args.port}\n")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
