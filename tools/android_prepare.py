#!/usr/bin/env python3
"""generate-sources step of the Maven build (see README.md, "How the build works").

1. wipes the outputs, so that every build is a full build;
2. copies src/main/java and each stubs/<library>/ folder into target/src, leaving out what
   tools/left-out.txt names;
3. unzips every AAR, rewrites its resources for aapt v1 and puts its classes on the class path
   (main AARs into target/classes, test-only ones into target/test-classes);
4. runs aapt over src/main/res and the AARs' res folders (R of the app, resources.ap_);
5. writes an R class for each AAR package, with that AAR's symbols and the merged ids;
6. writes Robolectric's test_config.properties;
7. writes the patched kotlin-android-extensions plugin jar.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
PKG = sys.argv[2]
T = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MAX_API = 29  # the API level of the framework that aapt builds against


def rm(path):
    if os.path.isdir(path):
        shutil.rmtree(path)


def left_out():
    pats = []
    with open(os.path.join(BASE, 'tools', 'left-out.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                pats.append(line)
    return pats


GENERATED = re.compile(r'(_Impl|_Factory|_MembersInjector)\.java$|(^|/)Dagger\w+\.java$')


def copy_sources():
    """Sources go to target/src; the first commit's copies of generated classes (Room *_Impl, Dagger
    *_Factory, *_MembersInjector, Dagger*) go to target/src-kept, out of the annotation processors' sight:
    after the processors run, the build deletes their own copy of each of these (one copy is built, the
    first commit's)."""
    pats = left_out()
    stubs = sorted(glob.glob(os.path.join(BASE, 'stubs', '*')))
    roots = [os.path.join(BASE, 'src', 'main', 'java')] + [r for r in stubs if not os.path.basename(r).startswith('server-')]
    # stubs/server-*: replacements of servers the app talks to; built with the tests, not into the app
    for root in [r for r in stubs if os.path.basename(r).startswith('server-')]:
        shutil.copytree(root, os.path.join(T, 'test-src', os.path.basename(root)))
    for root in roots:
        if not os.path.isdir(root):
            continue
        for d, _, files in os.walk(root):
            for name in files:
                if not name.endswith(('.kt', '.java')):
                    continue
                src = os.path.join(d, name)
                rel = os.path.relpath(src, root)
                tag = os.path.relpath(src, BASE)
                if any(rel.startswith(p) or tag.startswith(p) for p in pats):
                    continue
                dst = os.path.join(T, 'src-kept' if GENERATED.search(rel) else 'src', rel)
                if os.path.exists(dst):
                    sys.exit('two sources for ' + rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copyfile(src, dst)


def framework_symbols():
    """name -> set of 'type/name' known to the framework that aapt reads."""
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(m.group(1) for m in re.finditer(r'spec resource 0x\w+ android:(\w+/[\w.]+)', out))


def unzip_aars(kind, skip):
    files = sorted(glob.glob(os.path.join(T, 'aar', kind + '-files', '*.aar')))
    classes = os.path.join(T, 'classes' if kind == 'main' else 'test-classes')
    os.makedirs(classes, exist_ok=True)
    dirs = []
    for aar in files:
        name = os.path.basename(aar)[:-4]
        if name in skip:
            continue
        d = os.path.join(T, 'aar', kind, name)
        rm(d)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        jars = [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar'))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for info in z.infolist():
                        n = info.filename
                        if n.endswith('/') or (n.startswith('META-INF/') and not n.endswith('.kotlin_module')):
                            continue
                        z.extract(info, classes)
        dirs.append((name, d))
    return dirs


def main():
    for p in ['classes', 'test-classes', 'kotlin-classes', 'kotlin-test-classes', 'generated-sources',
              'kapt', 'maven-status', 'src', 'src-kept', 'test-src', 'android', 'aar/main', 'aar/test']:
        rm(os.path.join(T, p))
    copy_sources()
    for d in ('src', 'src-kept', 'test-src'):
        os.makedirs(os.path.join(T, d), exist_ok=True)

    import aapt1_fixup
    known = framework_symbols()
    main_aars = unzip_aars('main', set())
    main_names = set(n for n, _ in main_aars)
    test_aars = unzip_aars('test', main_names)
    res_dirs = []
    for name, d in main_aars:
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and os.listdir(res):
            aapt1_fixup.fix(res, known, MAX_API)
            res_dirs.append(res)

    gen_r = os.path.join(T, 'generated-sources', 'r')
    android = os.path.join(T, 'android')
    os.makedirs(gen_r)
    os.makedirs(android)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(BASE, 'src', 'main', 'res')]
    # the app's assets over its libraries' (as an Android build merges them)
    assets = os.path.join(android, 'assets')
    for src in [os.path.join(d, 'assets') for _, d in main_aars] + [os.path.join(BASE, 'src', 'main', 'assets')]:
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-I', FRAMEWORK, '-J', gen_r, '-F', os.path.join(android, 'resources.ap_'),
            '--output-text-symbols', android]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')

    import gen_library_r
    gen_library_r.generate(os.path.join(android, 'R.txt'), main_aars + test_aars, gen_r, PKG,
                           os.path.join(T, 'kotlin-plugins', 'android-all.jar'))

    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(android, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % PKG)

    import patch_android_extensions
    plugins = os.path.join(T, 'kotlin-plugins')
    patch_android_extensions.patch(os.path.join(plugins, 'kotlin-android-extensions.jar'),
                                   os.path.join(plugins, 'kotlin-android-extensions-patched.jar'))


if __name__ == '__main__':
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    main()
