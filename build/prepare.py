#!/usr/bin/env python3
"""The Android step of the Maven build (run by exec-maven-plugin in generate-sources).

Usage: prepare.py TARGET_DIR
- unpacks each AAR's classes.jar (and libs/*.jar) from TARGET_DIR/aars into TARGET_DIR/classes, where javac,
  the Kotlin compiler and the tests see them (androidx.test:monitor goes to TARGET_DIR/test-aar-classes);
- copies each AAR's res/ with the rewrites Debian's aapt v1 (API 29 framework) needs (see ../shared/BUILD.md);
- runs aapt over src/main/AndroidManifest.xml (with ${applicationId} filled in, TARGET_DIR/AndroidManifest.xml), src/main/res and the library resources: the resource package
  TARGET_DIR/easycash.ap_ that Robolectric loads, and the R classes (sources in TARGET_DIR/generated-sources/r,
  compiled into TARGET_DIR/classes);
- runs aidl over src/main/aidl into TARGET_DIR/generated-sources/aidl.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_PACKAGES = ['gr.fentano.paymentconnector', 'com.fenlalio.glasssdk', 'com.google.android.play.corecommon']


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with z.open(name) as f, zipfile.ZipFile(f) as jar:
                for entry in jar.namelist():
                    if entry.endswith('.class') and not entry.startswith('META-INF/'):
                        jar.extract(entry, dest)


def rewrite(text, fw, macros, is_layout):
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'<macro\s+name="[^"]*"\s*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)

    def styleable(m):
        def attr(a):
            name = a.group(1)
            if name in fw:
                return re.sub(r'\s+format="[^"]*"', '', a.group(0))
            return '<attr name="android_%s" format="float"/>' % name
        return re.sub(r'<attr\s+[^>]*?name="android:(\w+)"[^>]*?/>', attr, m.group(0))
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'(<attr\s+[^>]*?)\s+format="[^"]*"([^>]*name="android:\w+")', r'\1\2', text)
    text = re.sub(r'(<attr\s+name="android:\w+"[^>]*?)\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<item\s+name="android:(\w+)"[^>]*?(/>|>.*?</item>)',
                  lambda m: m.group(0) if m.group(1) in fw else '', text, flags=re.S)
    text = re.sub(r'\s+android:(\w+)\s*=\s*"[^"]*"',
                  lambda m: m.group(0) if m.group(1) in fw else '', text)
    if is_layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(aar, dest, fw):
    """Unpacks the AAR's res/ into dest with the rewrites; returns its package, or None without resources."""
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return package, False
        macros = {}
        for n in names:
            if n.endswith('.xml') and '/values' in n:
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', z.read(n).decode('utf-8'), re.S):
                    macros[m.group(1)] = m.group(2).strip()
        for n in names:
            folder = n.split('/')[1]
            v = re.search(r'-v(\d+)', folder)
            if v and int(v.group(1)) >= 30:
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                data = rewrite(data.decode('utf-8'), fw, macros, folder.startswith('layout')).encode('utf-8')
            with open(out, 'wb') as f:
                f.write(data)
    return package, True


def main():
    aars = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    classes = os.path.join(TARGET, 'classes')
    stamp = os.path.join(TARGET, 'aars', '.unpacked')
    fw = framework_attrs()
    res_dirs, packages = [], []
    for aar in aars:
        base = os.path.basename(aar)[:-4]
        test_only = base.startswith('monitor-')
        if not os.path.exists(stamp):
            unpack_classes(aar, os.path.join(TARGET, 'test-aar-classes') if test_only else classes)
        if test_only:
            continue
        dest = os.path.join(TARGET, 'aar-res', base)
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            package, has_res = copy_res(aar, dest, fw)
            with open(os.path.join(dest, 'package.txt'), 'w') as f:
                f.write('%s %d' % (package, has_res))
        package, has_res = open(os.path.join(dest, 'package.txt')).read().split()
        packages.append(package)
        if has_res == '1':
            res_dirs.append(os.path.join(dest, 'res'))
    open(stamp, 'w').close()

    r_out = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    # The manifest with ${applicationId} filled in, as the Android build would merge it.
    manifest = open(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    with open(os.path.join(TARGET, 'AndroidManifest.xml'), 'w', encoding='utf-8') as f:
        f.write(manifest.replace('${applicationId}', package))
    cmd = ['aapt', 'package', '-f', '-m', '--non-constant-id', '--auto-add-overlay',
           '-M', os.path.join(TARGET, 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-F', os.path.join(TARGET, 'easycash.ap_'), '-J', r_out,
            '--extra-packages', ':'.join(sorted(set(packages)) + EXTRA_PACKAGES)]
    subprocess.run(cmd, check=True)
    # The R classes are compiled here, into the class output: the first-commit R.java files, which
    # pom.xml excludes by name, stay out of the main compilation and these stand in their place.
    r_files = glob.glob(os.path.join(r_out, '**', 'R.java'), recursive=True)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-d', classes] + r_files, check=True)

    aidl_out = os.path.join(TARGET, 'generated-sources', 'aidl')
    shutil.rmtree(aidl_out, ignore_errors=True)
    os.makedirs(aidl_out)
    aidl_src = os.path.join(ROOT, 'src', 'main', 'aidl')
    for f in glob.glob(os.path.join(aidl_src, '**', '*.aidl'), recursive=True):
        text = open(f).read()
        if re.search(r'^\s*(oneway\s+)?interface\s', text, re.M):
            subprocess.run(['aidl', '-I' + aidl_src, '-o' + aidl_out, f], check=True)


if __name__ == '__main__':
    main()
