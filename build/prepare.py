#!/usr/bin/env python3
"""Build step run by Maven in generate-sources.

Maven puts no AAR on a class path, so this unpacks each AAR that the dependency plugin copied into
target/aars: its classes.jar and libs/*.jar go into target/classes (androidx.test ones into
target/test-classes), its res/ is copied and rewritten for Debian's aapt (Android 10), and aapt then
makes R for the app and every library package, plus the resource apk and the
test_config.properties that Robolectric reads.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP = "cn.obleno.android"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unzip(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.startswith("META-INF/") or n.endswith("/"):
                continue
            out = os.path.join(dest, n)
            if not os.path.exists(out):
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with z.open(n) as src, open(out, "wb") as dst:
                    shutil.copyfileobj(src, dst)


def newer_than_v29(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m and int(m.group(1)) >= 30


def fix_res(res):
    """Rewrites a library's res/ into what aapt v1 accepts."""
    for d in list(os.listdir(res)):
        if newer_than_v29(d):
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        s = open(f, encoding="utf-8").read()
        o = s
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        for _ in range(3):
            s = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
        s = re.sub(r'\s+android:lStar="[^"]*"', "", s)
        s = s.replace('<attr name="android:lStar"', '<attr name="android_lStar"')
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<attr (format="[^"]*" )name="(android:[^"]+)"', r'<attr name="\2"', s)
        s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
        s = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>',
                   r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        if "/layout" in os.path.dirname(f):
            s = re.sub(r'"@id/', '"@+id/', s)
        if s != o:
            open(f, "w", encoding="utf-8").write(s)


PINNED = ("array", "color", "dimen", "drawable", "layout")


def pin_ids():
    """Writes res/values/public.xml: each resource of src/main/res that the committed R files list
    keeps the id they give it (anim can't: aapt v1 keeps type 0x01 for attr)."""
    src = os.path.join(ROOT, "src/main/java/cn/obleno/android")
    ids, typ = {}, None
    for name in ("R.java", "R$drawable.java", "R$layout.java"):
        for line in open(os.path.join(src, name), encoding="utf-8"):
            m = re.search(r"class (R\$)?(\w+)\b", line)
            if m:
                typ = m.group(2)
            m = re.search(r"int (\w+) = (0x[0-9a-f]+);", line)
            if m and typ in PINNED:
                ids[(typ, m.group(1))] = m.group(2)
    res = os.path.join(ROOT, "src/main/res")
    have = set()
    for d in os.listdir(res):
        kind = d.split("-")[0]
        for f in os.listdir(os.path.join(res, d)):
            if kind in ("drawable", "layout"):
                have.add((kind, f.split(".")[0]))
            elif kind == "values" and f != "public.xml":
                for t, n in re.findall(r'<(color|dimen|array|string-array|integer-array)\s+name="(\w+)"',
                                       open(os.path.join(res, d, f), encoding="utf-8").read()):
                    have.add(("array" if t.endswith("array") else t, n))
    lines = ['    <public type="%s" name="%s" id="%s" />' % (t, n, ids[(t, n)]) for t, n in sorted(have) if (t, n) in ids]
    text = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by build/prepare.py from the committed R files. -->\n<resources>\n%s\n</resources>\n' % "\n".join(lines)
    out = os.path.join(res, "values", "public.xml")
    if not os.path.exists(out) or open(out, encoding="utf-8").read() != text:
        open(out, "w", encoding="utf-8").write(text)


def main():
    pin_ids()
    os.makedirs(os.path.join(T, "classes"), exist_ok=True)
    os.makedirs(os.path.join(T, "test-classes", "com", "android", "tools"), exist_ok=True)
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, "test-classes" if name.startswith("androidx.test") else "classes")
        work = os.path.join(T, "aar-x", name)
        if not os.path.isdir(work):
            with zipfile.ZipFile(aar) as z:
                z.extractall(work)
            if os.path.isdir(os.path.join(work, "res")):
                fix_res(os.path.join(work, "res"))
        for jar in [os.path.join(work, "classes.jar")] + glob.glob(os.path.join(work, "libs", "*.jar")):
            if os.path.exists(jar):
                unzip(jar, dest)
        if dest.endswith("test-classes"):
            continue
        rtxt = os.path.join(work, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(work, "AndroidManifest.xml"), encoding="utf-8").read())
            if pkg and pkg.group(1) != APP:
                packages.append(pkg.group(1))
        if os.path.isdir(os.path.join(work, "res")):
            res_dirs.append(os.path.join(work, "res"))

    gen = os.path.join(T, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(T, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    # The app's R goes to a root of its own, where the compiler's exclusion of the committed
    # R.java (same relative path) can't reach it and a change to it is seen as a source change.
    app_r = os.path.join(T, "generated-sources", "r-app")
    os.makedirs(app_r, exist_ok=True)
    shutil.move(os.path.join(gen, *APP.split("."), "R.java"), os.path.join(app_r, "R.java"))

    with open(os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % APP)


if __name__ == "__main__":
    sys.exit(main())
