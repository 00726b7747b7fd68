"""Rewrites an AAR's res/ folder (written for aapt2) so that Debian's aapt v1 takes it, against the
framework that aapt reads (API 29): newer resources and framework names are left out."""
import os
import re
import shutil

REF = re.compile(r'[@?]android:(?:(\w+)/)?([\w.]+)')
VERSION = re.compile(r'-v(\d+)(?:-|$)')


def _known(known, kind, name):
    return '%s/%s' % (kind or 'attr', name) in known


def _refs_ok(text, known):
    for m in REF.finditer(text):
        kind = m.group(1) or 'attr'
        if not _known(known, kind, m.group(2)):
            return False
    return True


def _fix_values(text, known, macros):
    text = re.sub(r'<macro\b[^>]*>.*?</macro>', '', text, flags=re.S)
    for tag in ('overlayable', 'staging-public-group-final', 'staging-public-group'):
        text = re.sub(r'<%s\b[^>]*/>' % tag, '', text)
        text = re.sub(r'<%s\b.*?</%s>' % (tag, tag), '', text, flags=re.S)
    text = re.sub(r'<public\b[^>]*/>', '', text)
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                if not _known(known, 'attr', name[8:]):
                    return ''
                if a.group(0).endswith('/>'):
                    return '<attr name="%s"/>' % name
            return a.group(0)
        return re.sub(r'<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>', attr, m.group(0), flags=re.S)
    text = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)

    def item(m):
        whole = m.group(0)
        name = m.group(1)
        if name.startswith('android:') and not _known(known, 'attr', name[8:]):
            return ''
        if not _refs_ok(whole, known):
            return ''
        return whole
    text = re.sub(r'<item\s+name="([^"]+)"[^>]*>.*?</item>', item, text, flags=re.S)

    def plain(m):
        return m.group(0) if _refs_ok(m.group(0), known) else ''
    text = re.sub(r'<(color|dimen|string|integer|bool|drawable)\s+name="[^"]+"[^>]*>[^<]*</\1>', plain, text)
    # a style whose parent is a framework style this aapt does not know
    text = re.sub(r'(<style\b[^>]*?)\s+parent="@android:style/([\w.]+)"',
                  lambda m: m.group(0) if _known(known, 'style', m.group(2)) else m.group(1), text)
    return text


def _fix_xml(text, known):
    def attr(m):
        name, value = m.group(1), m.group(2)
        if name.startswith('android:') and not _known(known, 'attr', name[8:]):
            return ''
        if not _refs_ok(value, known):
            return ''
        return m.group(0)
    text = re.sub(r'\s([\w:]+)="([^"]*)"', attr, text)
    text = re.sub(r'"@id/', '"@+id/', text)
    return text


def fix(res, known, max_api):
    for d in os.listdir(res):
        m = VERSION.search(d)
        if m and int(m.group(1)) > max_api:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for d in os.listdir(res):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                with open(os.path.join(res, d, f), encoding='utf-8') as fh:
                    for m in re.finditer(r'<macro\s+name="([^"]+)">([^<]*)</macro>', fh.read()):
                        macros[m.group(1)] = m.group(2).strip()
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as fh:
                text = fh.read()
            orig = text
            text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
            new = _fix_values(text, known, macros) if d.startswith('values') else _fix_xml(text, known)
            if new != orig:
                with open(path, 'w', encoding='utf-8') as fh:
                    fh.write(new)
