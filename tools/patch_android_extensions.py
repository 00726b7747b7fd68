"""Copies the kotlin-android-extensions compiler plugin with its "no longer supported" error call
turned into no-ops, so that its synthetic view properties (registered right after it) still work.
The call is `getstatic <Companion>; aload_2; invokevirtual reportRemovedError` (7 bytes)."""
import struct
import zipfile

CLASS = 'org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar.class'


def _methodref_indexes(data, name):
    count = struct.unpack('>H', data[8:10])[0]
    pos, i = 10, 1
    utf8, nat, refs = {}, {}, {}
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf8[i] = data[pos + 3:pos + 3 + n].decode('utf-8', 'replace')
            pos += 3 + n
        elif tag in (3, 4):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 12:
            nat[i] = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            pos += 5
        elif tag in (9, 10, 11):
            refs[i] = struct.unpack('>H', data[pos + 3:pos + 5])[0]
            pos += 5
        elif tag == 15:
            pos += 4
        elif tag in (17, 18):
            pos += 5
        else:
            raise ValueError('constant tag %d' % tag)
        i += 1
    return [r for r, n in refs.items() if utf8.get(nat.get(n)) == name]


def patch(src, dst):
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w', zipfile.ZIP_DEFLATED) as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename == CLASS:
                data = bytearray(data)
                hits = 0
                for idx in _methodref_indexes(bytes(data), 'reportRemovedError'):
                    call = bytes([0x2C, 0xB6]) + struct.pack('>H', idx)
                    pos = data.find(call)
                    while pos >= 3:
                        if data[pos - 3] == 0xB2:
                            data[pos - 3:pos + 4] = bytes(7)
                            hits += 1
                        pos = data.find(call, pos + 1)
                if not hits:
                    raise SystemExit('reportRemovedError call not found in ' + CLASS)
                data = bytes(data)
            zout.writestr(info, data)
