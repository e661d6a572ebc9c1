#!/usr/bin/env python3
"""Builds target/resources.ap_ from src/main/AndroidManifest.xml and src/main/res with aapt.

Every resource that res/ defines is pinned to the id that src/main/java/com/lannovik/school/R.java
gives it: a first aapt run lists what res/ defines, public.xml lines are written for those from R.java
into a copy of res/, and a second run packages it. The build fails when a defined resource is missing
from R.java or when an id that aapt assigns differs from R.java's.
"""
import os
import re
import shutil
import subprocess
import sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = "src/main/AndroidManifest.xml"
R_JAVA = "src/main/java/com/lannovik/school/R.java"
TARGET = "target"
CLASS = re.compile(r"public static final class (\w+)\s*\{")
FIELD = re.compile(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);")


def read_r(path):
    ids, kind = {}, None
    with open(path, encoding="utf-8") as f:
        for line in f:
            m = CLASS.search(line)
            if m:
                kind = m.group(1)
                continue
            m = FIELD.search(line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def aapt(res, gen, apk=None):
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-M", MANIFEST, "-S", res, "-I", FRAMEWORK, "-J", gen]
    if apk:
        cmd += ["-F", apk]
    subprocess.run(cmd, check=True)
    for root, _, files in os.walk(gen):
        if "R.java" in files:
            return read_r(os.path.join(root, "R.java"))
    return {}


def main():
    wanted = read_r(R_JAVA)
    res = os.path.join(TARGET, "res")
    shutil.rmtree(res, ignore_errors=True)
    if os.path.isdir("src/main/res"):
        shutil.copytree("src/main/res", res)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    defined = aapt(res, os.path.join(TARGET, "r-defined"))
    missing = sorted(k for k in defined if k not in wanted)
    if missing:
        sys.exit("resources.py: defined in res/ but not in R.java: %s" % missing)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name) in sorted(defined):
        if kind == "id":
            lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, wanted[(kind, name)]))
    lines.append("</resources>")
    with open(os.path.join(res, "values", "zz_public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    built = aapt(res, os.path.join(TARGET, "r-built"), os.path.join(TARGET, "resources.ap_"))
    wrong = sorted("%s/%s 0x%08x != 0x%08x" % (k[0], k[1], v, wanted.get(k, 0))
                   for k, v in built.items() if wanted.get(k) != v)
    if wrong:
        sys.exit("resources.py: ids differ from R.java: %s" % wrong)
    print("resources.py: %d resources pinned to R.java's ids" % len(built))


if __name__ == "__main__":
    main()
