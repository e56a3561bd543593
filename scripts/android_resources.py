#!/usr/bin/env python3
"""Android part of the Maven build, run by maven-antrun-plugin at generate-sources.

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes
   (classes.jar, libs/*.jar) go to target/classes or, for test-only AARs, target/test-classes.
2. Copies each library's res/ and rewrites what Debian's aapt (v1) cannot read.
3. Links src/main/res with the libraries' res against framework-res.apk: the R classes go to
   target/generated-sources/r, the resource package to target/app.ap_.
4. Writes the test_config.properties through which Robolectric finds that package and the manifest.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unzip_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                out = os.path.join(dest, name)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(jar.read(name))


def explode(aar, classes_dir):
    dest = os.path.join(aars, "exploded", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unzip_jar(z.read(entry), classes_dir)
            elif (entry.startswith("res/") and not entry.endswith("/")) or entry in ("R.txt", "AndroidManifest.xml"):
                out = os.path.join(dest, entry)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(z.read(entry))
    return dest


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>')
PERCENT_DIMEN = re.compile(r'<dimen name="([^"]+)">([^<]*%)</dimen>')
ANDROID_ATTR = re.compile(r'<attr\b[^>]*name="android:[^>]*>')
FORMAT = re.compile(r'\s+format="[^"]*"')
STYLEABLE = re.compile(r'<declare-styleable.*?</declare-styleable>', re.S)
ID_USE = re.compile(r'@\+?id/([A-Za-z0-9_]+)')


def is_values(path):
    return os.path.basename(os.path.dirname(path)).startswith("values")


def rewrite(path, change):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = change(text)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def library_res(exploded):
    src = os.path.join(exploded, "res")
    if not os.path.isdir(src):
        return None
    dest = os.path.join(aars, "res", os.path.basename(exploded))
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(src, dest)
    files = [os.path.join(d, f) for d, _, fs in os.walk(dest) for f in fs if f.endswith(".xml")]
    macros = {}

    def values(text):
        macros.update(MACRO.findall(text))
        text = ID_TAG.sub(r'<item type="id" name="\1"/>', MACRO.sub("", text))
        text = PERCENT_DIMEN.sub(r'<item type="dimen" name="\1" format="float">\2</item>', text)
        return STYLEABLE.sub(lambda m: ANDROID_ATTR.sub(lambda a: FORMAT.sub("", a.group(0)), m.group(0)), text)

    def inline_macros(text):
        for name, value in macros.items():
            text = text.replace("@macro/" + name, value)
        return text

    def declare_ids(text):
        text = inline_macros(text)
        # aapt v1 wants an id declared (@+id) where a file first names it
        seen = set()

        def first_use(m):
            if m.group(1) in seen:
                return m.group(0)
            seen.add(m.group(1))
            return "@+id/" + m.group(1)

        return ID_USE.sub(first_use, text)

    for path in files:
        if is_values(path):
            rewrite(path, values)
    for path in files:
        rewrite(path, inline_macros if is_values(path) else declare_ids)
    return dest


def package_of(exploded):
    manifest = os.path.join(exploded, "AndroidManifest.xml")
    rtxt = os.path.join(exploded, "R.txt")
    if not os.path.isfile(manifest) or not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
        return None
    with open(manifest, encoding="utf-8") as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def main():
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_aars = sorted(os.listdir(os.path.join(aars, "main")))
    res_dirs, packages = [], []
    for aar in main_aars:
        exploded = explode(os.path.join(aars, "main", aar), classes)
        res = library_res(exploded)
        if res:
            res_dirs.append(res)
        pkg = package_of(exploded)
        if pkg and pkg not in packages:
            packages.append(pkg)
    test_dir = os.path.join(aars, "test")
    for aar in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
        if aar not in main_aars:
            explode(os.path.join(test_dir, aar), test_classes)

    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "app.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", framework,
           "-S", os.path.join(base, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--min-sdk-version", "21", "--target-sdk-version", "34",
            "--extra-packages", ":".join(packages), "-J", gen, "-F", apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src/main/AndroidManifest.xml"))
        f.write("android_custom_package=com.pelrerel.vr\n")


main()
