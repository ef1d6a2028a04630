#!/usr/bin/env python3
"""Android part of the Maven build, run by exec-maven-plugin in generate-sources.

Unpacks the AARs that maven-dependency-plugin copied (their classes go to target/classes, test
ones to target/test-classes), pins every resource the project defines to the id the checked-in
R.java files give (public.xml), links the resources with Debian's aapt, generates the library R
classes and writes the test_config.properties through which Robolectric finds the resources.
The build fails when an id comes out different from R.java."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
ANDROID = os.path.join(TARGET, 'android')
RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
CHECKED_IN_R = ['src/main/java/com/eb/appvideokiosk/R.java', 'src/main/java/com/eb/signage/core/R.java']
APP_PACKAGE = 'com.eb.appvideokiosk'


def unpack_aars(kind, classes_dir):
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', kind, '*.aar'))):
        out = os.path.join(ANDROID, 'aar', os.path.basename(aar)[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist()
                                           if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        res = os.path.join(out, 'res')
        if os.path.isdir(res):
            # aapt 1 knows no <id name="x"/> tag.
            for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
                text = open(values, encoding='utf-8').read()
                fixed = re.sub(r'<id\s+name=', '<item type="id" name=', text)
                if fixed != text:
                    open(values, 'w', encoding='utf-8').write(fixed)
            res_dirs.append(res)
        rtxt = os.path.join(out, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append(re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1))
    return res_dirs, packages


def checked_in_ids():
    ids = {}
    for path in CHECKED_IN_R:
        kind = None
        for line in open(os.path.join(ROOT, path), encoding='utf-8'):
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'static int (\w+) = (\d+);', line)
            if m:
                key = (kind, m.group(1))
                if ids.get(key, int(m.group(2))) != int(m.group(2)):
                    sys.exit(f'{path}: {kind}.{m.group(1)} differs between the R files')
                ids[key] = int(m.group(2))
    return ids


def defined_resources():
    """(type, name) of each resource under src/main/res, and the ids that layouts create."""
    defined, layout_ids = set(), set()
    for path in glob.glob(os.path.join(RES, '*', '*')):
        kind = os.path.basename(os.path.dirname(path)).split('-')[0]
        text = open(path, encoding='utf-8', errors='ignore').read() if path.endswith('.xml') else ''
        if kind == 'values':
            for tag, name in re.findall(r'<(string|style|color|dimen|bool|integer)\s+name="([^"]+)"', text):
                defined.add((tag, name))
        else:
            defined.add((kind, os.path.basename(path).split('.')[0]))
            layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    defined.update(('id', name) for name in layout_ids)
    return defined


def write_pinned(ids, defined):
    values = os.path.join(ANDROID, 'pinned', 'values')
    os.makedirs(values, exist_ok=True)
    public, id_items = [], []
    for kind, name in sorted(defined):
        field = name.replace('.', '_')
        if (kind, field) in ids:
            public.append(f'  <public type="{kind}" name="{name}" id="0x{ids[(kind, field)]:08x}"/>')
            if kind == 'id':
                id_items.append(f'  <item type="id" name="{name}"/>')
    open(os.path.join(values, 'public.xml'), 'w').write('<resources>\n' + '\n'.join(public) + '\n</resources>\n')
    open(os.path.join(values, 'ids.xml'), 'w').write('<resources>\n' + '\n'.join(id_items) + '\n</resources>\n')
    return os.path.dirname(values)


def framework_extra():
    """android:lStar, named by androidx.core, is newer than Debian's framework-res.apk."""
    base = os.path.join(ANDROID, 'framework-extra')
    os.makedirs(os.path.join(base, 'res', 'values'), exist_ok=True)
    open(os.path.join(base, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(base, 'res', 'values', 'attrs.xml'), 'w').write(
        '<resources>\n  <attr name="lStar" format="float"/>\n'
        '  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    apk = os.path.join(base, 'framework-extra.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(base, 'AndroidManifest.xml'),
                    '-S', os.path.join(base, 'res'), '-F', apk], check=True, stdout=subprocess.DEVNULL)
    return apk


def main():
    os.makedirs(ANDROID, exist_ok=True)
    res_dirs, packages = unpack_aars('main', os.path.join(TARGET, 'classes'))
    unpack_aars('test', os.path.join(TARGET, 'test-classes'))
    ids = checked_in_ids()
    defined = defined_resources()
    pinned = write_pinned(ids, defined)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-S', pinned, '-S', RES]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-I', framework_extra(), '--extra-packages', ':'.join(sorted(set(packages))),
            '-J', gen, '--output-text-symbols', ANDROID, '-F', os.path.join(ANDROID, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    errors = [l for l in result.stderr.splitlines() if 'entryCount' not in l]
    if errors:
        print('\n'.join(errors), file=sys.stderr)
    if result.returncode != 0:
        sys.exit('aapt failed')
    # The checked-in R.java stays the app's R class.
    os.remove(os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java'))

    linked = {}
    for line in open(os.path.join(ANDROID, 'R.txt')):
        parts = line.split()
        if len(parts) == 4 and parts[0] == 'int':
            linked[(parts[1], parts[2])] = int(parts[3], 16)
    wrong = [f'{k}.{n}: R.java {ids[(k, n)]}, linked {linked.get((k, n))}'
             for k, n in ((k, n.replace('.', '_')) for k, n in defined)
             if (k, n) in ids and linked.get((k, n)) != ids[(k, n)]]
    if wrong:
        sys.exit('resource ids differ from the checked-in R.java:\n' + '\n'.join(wrong))

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, 'test_config.properties'), 'w').write(
        f'android_resource_apk={os.path.join(ANDROID, "resources.ap_")}\n'
        f'android_merged_manifest={MANIFEST}\n'
        f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
