#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), since Maven alone handles no AAR:
unpacks the AARs, puts their classes on the class paths, runs aapt for the R classes and the
resources Robolectric loads, writes Robolectric's test_config.properties, and makes the
stand-in server's self-signed certificate and the trust store the tests' JVM uses.

Usage: android_build.py BASEDIR TARGETDIR FRAMEWORK_RES_APK
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

HOSTS = ["audit-server.example", "service.example", "rewards-api.example", "checklist.example"]


def unpack_aars(aar_dir, unpack_dir, classes_dir):
    """Unzips each AAR and its jars' classes; returns its (res folder, package) pairs."""
    found = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        dest = os.path.join(unpack_dir, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
        with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(dest, "res")
        found.append((res if os.path.isdir(res) and os.listdir(res) else None, package))
    return found


def main(basedir, target, framework_res):
    main_aars = unpack_aars(os.path.join(target, "aars"), os.path.join(target, "aar"), os.path.join(target, "classes"))
    unpack_aars(os.path.join(target, "test-aars"), os.path.join(target, "aar"), os.path.join(target, "test-classes"))

    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    gen = os.path.join(target, "generated-sources", "r")
    assets = os.path.join(target, "assets")
    apk = os.path.join(target, "resources.ap_")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(basedir, "src", "main", "res")]
    for res, _ in main_aars:
        if res:
            cmd += ["-S", res]
    packages = sorted({p for _, p in main_aars})
    cmd += ["-I", framework_res, "-J", gen, "--extra-packages", ":".join(packages), "-F", apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=mobi.privevex.safetychecklist\n" % (apk, manifest, assets))

    server = os.path.join(target, "server")
    store = os.path.join(server, "truststore.p12")
    if not os.path.exists(store):
        os.makedirs(server, exist_ok=True)
        cert, key = os.path.join(server, "cert.pem"), os.path.join(server, "key.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "3650", "-subj", "/CN=" + HOSTS[0],
                        "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS)],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stand-in", "-file", cert,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, stdout=subprocess.DEVNULL)


if __name__ == "__main__":
    main(*sys.argv[1:4])
