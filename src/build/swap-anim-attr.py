#!/usr/bin/env python3
# Swaps the resource types 0x01 and 0x02 of package 0x7f in what `aapt package` wrote: in
# resources.arsc and every compiled XML of the resource apk, and in the generated R.java files.
# Why: the first commit's ids (com.lanretix.auuqcommon.R) put anim at type 0x7f01, but aapt 1
# always gives 0x01 to attr ("First type is not attr!"), so res/values/public.xml pins the anims
# at 0x7f02<entry> and this step makes them 0x7f01 and attr 0x7f02.
# Usage: swap-anim-attr.py RESOURCE_APK GEN_DIR
import pathlib, re, struct, sys, zipfile

def fix(b, at):  # a resource id
    v = struct.unpack_from('<I', b, at)[0]
    if v >> 16 in (0x7f01, 0x7f02):
        struct.pack_into('<I', b, at, v ^ 0x30000)

def value(b, at):  # a Res_value that is a (dynamic) reference or attribute
    if b[at + 3] in (1, 2, 7, 8):
        fix(b, at + 4)

def chunks(b, at, end):
    while at < end:
        kind, hs, size = struct.unpack_from('<HHI', b, at)
        yield at, kind, hs, size
        at += size

def xml(b):
    for at, kind, hs, size in chunks(b, 8, len(b)):
        if kind == 0x0180:  # resource map
            for i in range(at + hs, at + size, 4):
                fix(b, i)
        elif kind == 0x0102:  # start element: its attributes' values
            first, step, count = struct.unpack_from('<HHH', b, at + hs + 8)
            for i in range(count):
                value(b, at + hs + first + i * step + 12)
        elif kind == 0x0104:  # CDATA
            value(b, at + hs + 4)

def arsc(b):
    for pkg, kind, hs, size in chunks(b, 12, len(b)):
        if kind != 0x0200 or b[pkg + 8] != 0x7f:
            continue
        type_strings = pkg + struct.unpack_from('<I', b, pkg + 268)[0]
        parts = []
        for at, kind, chs, csize in chunks(b, pkg + hs, pkg + size):
            if at == type_strings:  # string i names type i + 1
                b[at + chs:at + chs + 8] = b[at + chs + 4:at + chs + 8] + b[at + chs:at + chs + 4]
            if kind in (0x0201, 0x0202):  # type, typeSpec
                b[at + 8] = {1: 2, 2: 1}.get(b[at + 8], b[at + 8])
            if kind == 0x0201:
                count, start = struct.unpack_from('<II', b, at + 12)
                for o in struct.unpack_from(f'<{count}I', b, at + chs):
                    if o == 0xFFFFFFFF:
                        continue
                    e = at + start + o
                    esize, flags = struct.unpack_from('<HH', b, e)
                    if flags & 1:  # bag: parent, count, then (key, value) pairs
                        fix(b, e + 8)
                        for m in range(e + esize, e + esize + 12 * struct.unpack_from('<I', b, e + 12)[0], 12):
                            fix(b, m)
                            value(b, m + 4)
                    else:
                        value(b, e + esize)
            parts.append((b[at + 8] if kind in (0x0201, 0x0202) else 0, bytes(b[at:at + csize])))
        b[pkg + hs:pkg + size] = b''.join(p for _, p in sorted(parts, key=lambda p: p[0]))  # ids ascend

apk, gen = sys.argv[1:]
with zipfile.ZipFile(apk) as z:
    entries = [(info, bytearray(z.read(info))) for info in z.infolist()]
with zipfile.ZipFile(apk, 'w') as z:
    for info, b in entries:
        if info.filename == 'resources.arsc':
            arsc(b)
        elif b[:4] == b'\x03\x00\x08\x00':
            xml(b)
        z.writestr(info, bytes(b))
for r in pathlib.Path(gen).rglob('R.java'):
    r.write_bytes(re.sub(rb'\b0x7f0([12])(?=[0-9a-f]{4}\b)', lambda m: b'0x7f0' + (b'2' if m[1] == b'1' else b'1'), r.read_bytes()))
