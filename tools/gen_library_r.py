"""Writes R.java for each AAR package: only that AAR's symbols (its R.txt), with the ids of the merged
table (the app's R.txt). Styleable arrays are rebuilt and sorted; framework attributes take their ids
from android.R.attr of the android-all jar that the app runs on."""
import os
import re
import subprocess
import zipfile
from collections import defaultdict


def _read_rtxt(path):
    syms = {}
    for line in open(path, encoding='utf-8'):
        p = line.split(None, 3)
        if len(p) == 4:
            syms[(p[1], p[2])] = (p[0], p[3].strip())
    return syms


def _android_attrs(jar):
    out = subprocess.run(['javap', '-constants', '-cp', jar, 'android.R$attr'],
                         capture_output=True, text=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', out)}


def _package(aar_dir):
    with open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def generate(merged_rtxt, aars, out_dir, app_pkg, android_jar):
    merged = _read_rtxt(merged_rtxt)
    android = None
    per_pkg = defaultdict(dict)
    for _, d in aars:
        rtxt = os.path.join(d, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = _package(d)
        if pkg == app_pkg:
            continue
        per_pkg[pkg].update(_read_rtxt(rtxt))
    for pkg, syms in per_pkg.items():
        types = defaultdict(list)
        styleables = {k[1]: v for k, v in syms.items() if k[0] == 'styleable' and v[0] == 'int[]'}
        for (typ, name), (kind, _) in sorted(syms.items()):
            if typ == 'styleable':
                continue
            if (typ, name) in merged:
                types[typ].append('    public static final int %s = %s;' % (name, merged[(typ, name)][1]))
        for sname in sorted(styleables):
            children = sorted(n[len(sname) + 1:] for (t, n), v in syms.items()
                              if t == 'styleable' and v[0] == 'int' and n.startswith(sname + '_'))
            entries = []
            for child in children:
                if child.startswith('android_'):
                    if android is None:
                        android = _android_attrs(android_jar)
                    ident = android.get(child[8:])
                else:
                    ident = merged.get(('attr', child))
                    ident = int(ident[1], 16) if ident else None
                if ident is not None:
                    entries.append((ident, child))
            entries.sort()
            types['styleable'].append('    public static final int[] %s = { %s };' % (
                sname, ', '.join('0x%08x' % i for i, _ in entries)))
            for idx, (_, child) in enumerate(entries):
                types['styleable'].append('    public static final int %s_%s = %d;' % (sname, child, idx))
        path = os.path.join(out_dir, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as f:
            f.write('package %s;\n\npublic final class R {\n' % pkg)
            for typ in sorted(types):
                f.write('  public static final class %s {\n%s\n  }\n' % (typ, '\n'.join(types[typ])))
            f.write('}\n')
