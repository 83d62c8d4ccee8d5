#!/usr/bin/env python3
"""Builds the Android resources with Debian's aapt for the Maven build (generate-sources phase).

1. Unpacks the AARs that Maven copied to target/aar: their classes go into target/classes, their res/
   into target/aar-res (with the edits that aapt v1 needs, see BUILD-NOTES).
2. Pins every resource whose name the committed R classes list to its committed id (public.xml).
   aapt wants attr as type 0x01, the committed R has anim at 0x01 and attr at 0x03, so the two are
   pinned exchanged and exchanged back in the .ap_ and the generated R.java files afterwards.
3. Runs aapt: target/resources.ap_ (loaded by Robolectric) and target/generated-sources/r.

usage: aapt_build.py <basedir> <builddir>
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'net.meltario.weightscalentep'
CORE_PACKAGE = 'net.meltario.core'
COMMITTED_R = ['src/main/java/net/meltario/weightscalentep/R.java', 'src/main/java/androidx/recyclerview/R.java']
# Packages whose committed R is the only copy: aapt must not write another.
COMMITTED_PACKAGES = {'androidx.recyclerview', APP_PACKAGE}
SWAP = {0x01: 0x03, 0x03: 0x01}


def unpack_aars(aar_dir, build):
    classes = os.path.join(build, 'classes')
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        base = name[:-4]
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            manifest = aar.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            uses_r = False
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    jar_path = os.path.join(build, 'aar-jars', base + '-' + os.path.basename(entry))
                    os.makedirs(os.path.dirname(jar_path), exist_ok=True)
                    with open(jar_path, 'wb') as out:
                        out.write(aar.read(entry))
                    with zipfile.ZipFile(jar_path) as jar:
                        r_ref = (package.replace('.', '/') + '/R$').encode()
                        for cls in jar.namelist():
                            if cls.endswith('/'):
                                continue
                            data = jar.read(cls)
                            if cls.endswith('.class') and r_ref in data:
                                uses_r = True
                            target = os.path.join(classes, cls)
                            os.makedirs(os.path.dirname(target), exist_ok=True)
                            with open(target, 'wb') as out:
                                out.write(data)
            res_entries = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
            if res_entries:
                res_root = os.path.join(build, 'aar-res', base)
                for entry in res_entries:
                    target = os.path.join(res_root, entry)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with open(target, 'wb') as out:
                        out.write(fix_aar_resource(entry, aar.read(entry)))
                res_dirs.append(os.path.join(res_root, 'res'))
            if uses_r and package not in COMMITTED_PACKAGES:
                packages.append(package)
    return res_dirs, packages


def fix_aar_resource(entry, data):
    """The edits that let aapt v1 (API 29) read the AARs' resources."""
    if not entry.endswith('.xml'):
        return data
    text = data.decode('utf-8')
    if entry.startswith('res/values'):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
        text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    else:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text.encode('utf-8')


def committed_ids():
    """(type, name) -> id of every non-styleable field of the committed R classes."""
    ids = {}
    for path in COMMITTED_R:
        rtype = None
        for line in open(path, encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                rtype = m.group(1)
                continue
            m = re.match(r'\s*public static int (\w+) = (\d+);', line)
            if m and rtype != 'styleable':
                ids[(rtype, m.group(1))] = int(m.group(2))
    return ids


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'integer': 'integer', 'bool': 'bool', 'string-array': 'array', 'integer-array': 'array',
              'array': 'array', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}


def defined_resources(res_dirs):
    """(type, name) of every resource that the given res folders define."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            rtype = folder.split('-')[0]
            for fname in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, fname)
                text = open(path, encoding='utf-8', errors='ignore').read() if fname.endswith('.xml') else ''
                for name in re.findall(r'@\+id/(\w+)', text):
                    found.add(('id', name))
                if rtype != 'values':
                    found.add((rtype, fname.split('.')[0]))
                    continue
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag == 'item':
                        m = re.search(r'<item\s[^>]*?name="%s"[^>]*?type="(\w+)"|<item\s[^>]*?type="(\w+)"[^>]*?name="%s"'
                                      % (re.escape(name), re.escape(name)), text)
                        if m:
                            found.add((m.group(1) or m.group(2), name.replace('.', '_')))
                    elif tag in VALUE_TAGS and not name.startswith('android:'):
                        found.add((VALUE_TAGS[tag], name.replace('.', '_')))
    return found


def write_public(ids, defined, out_dir):
    values = os.path.join(out_dir, 'values')
    os.makedirs(values, exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (rtype, name), rid in sorted(ids.items(), key=lambda kv: kv[1]):
        if (rtype, name) not in defined:
            continue
        if rtype == 'id':
            # An id that only a layout of an overlay defines counts as undefined for public.xml.
            lines.append('    <item type="id" name="%s"/>' % name)
        type_byte = (rid >> 16) & 0xff
        pinned = (rid & 0xff00ffff) | (SWAP.get(type_byte, type_byte) << 16)
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, pinned))
    lines.append('</resources>')
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('\n'.join(lines) + '\n')


# --- exchange of the package's type ids 0x01 and 0x03 in the compiled resources ---

def swap_ref(value):
    if (value >> 24) == 0x7f and ((value >> 16) & 0xff) in SWAP:
        return (value & 0xff00ffff) | (SWAP[(value >> 16) & 0xff] << 16)
    return value


REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)


def swap_res_value(buf, off):
    """Res_value at off: size u16, res0 u8, dataType u8, data u32."""
    if buf[off + 3] in REFERENCE_TYPES:
        struct.pack_into('<I', buf, off + 4, swap_ref(struct.unpack_from('<I', buf, off + 4)[0]))


def swap_string_pool_entries(buf, off, a, b):
    header_size = struct.unpack_from('<H', buf, off + 2)[0]
    offsets = off + header_size
    ia = struct.unpack_from('<I', buf, offsets + 4 * a)[0]
    ib = struct.unpack_from('<I', buf, offsets + 4 * b)[0]
    struct.pack_into('<I', buf, offsets + 4 * a, ib)
    struct.pack_into('<I', buf, offsets + 4 * b, ia)


def swap_arsc(data):
    buf = bytearray(data)
    header_size, total = struct.unpack_from('<HI', buf, 2)
    off = header_size
    while off < total:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            swap_package(buf, off, chead, csize)
        off += csize
    return bytes(buf)


def swap_package(buf, start, head, size):
    package_id = struct.unpack_from('<I', buf, start + 8)[0]
    type_strings = start + struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    if package_id == 0x7f:
        swap_string_pool_entries(buf, type_strings, 0, 2)
    off = start + head
    while off < start + size:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202) and package_id == 0x7f and buf[off + 8] in SWAP:
            buf[off + 8] = SWAP[buf[off + 8]]
        if ctype == 0x0201:
            swap_type_entries(buf, off, chead)
        off += csize


def swap_type_entries(buf, off, head):
    entry_count, entries_start = struct.unpack_from('<II', buf, off + 12)
    for i in range(entry_count):
        rel = struct.unpack_from('<I', buf, off + head + 4 * i)[0]
        if rel == 0xffffffff:
            continue
        entry = off + entries_start + rel
        esize, eflags = struct.unpack_from('<HH', buf, entry)
        if eflags & 0x0001:
            parent, count = struct.unpack_from('<II', buf, entry + 8)
            struct.pack_into('<I', buf, entry + 8, swap_ref(parent))
            item = entry + esize
            for _ in range(count):
                struct.pack_into('<I', buf, item, swap_ref(struct.unpack_from('<I', buf, item)[0]))
                swap_res_value(buf, item + 4)
                item += 12
        else:
            swap_res_value(buf, entry + esize)


def swap_xml(data):
    buf = bytearray(data)
    if len(buf) < 8 or struct.unpack_from('<H', buf, 0)[0] != 0x0003:
        return data
    header_size, total = struct.unpack_from('<HI', buf, 2)
    off = header_size
    while off < total:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:
            for item in range(off + chead, off + csize, 4):
                struct.pack_into('<I', buf, item, swap_ref(struct.unpack_from('<I', buf, item)[0]))
        elif ctype == 0x0102:
            ext = off + chead
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                swap_res_value(buf, ext + attr_start + i * attr_size + 12)
        off += csize
    return bytes(buf)


def swap_apk(path):
    tmp = path + '.tmp'
    with zipfile.ZipFile(path) as src, zipfile.ZipFile(tmp, 'w') as dst:
        for info in src.infolist():
            data = src.read(info)
            if info.filename == 'resources.arsc':
                data = swap_arsc(data)
            elif info.filename.endswith('.xml'):
                data = swap_xml(data)
            dst.writestr(info, data)
    os.replace(tmp, path)


def swap_r_sources(r_dir):
    pattern = re.compile(r'0x7f0([13])([0-9a-fA-F]{4})')
    for root, _, files in os.walk(r_dir):
        for fname in files:
            path = os.path.join(root, fname)
            text = open(path, encoding='utf-8').read()
            text = pattern.sub(lambda m: '0x7f0%s%s' % ('3' if m.group(1) == '1' else '1', m.group(2)), text)
            with open(path, 'w', encoding='utf-8') as out:
                out.write(text)


def main(basedir, build):
    os.chdir(basedir)
    for stale in ('aar-res', 'aar-jars', 'public-res', 'generated-sources/r'):
        shutil.rmtree(os.path.join(build, stale), ignore_errors=True)
    aar_res, packages = unpack_aars(os.path.join(build, 'aar'), build)
    res_dirs = ['src/main/res'] + aar_res
    public_dir = os.path.join(build, 'public-res')
    write_public(committed_ids(), defined_resources(res_dirs), public_dir)
    r_dir = os.path.join(build, 'generated-sources', 'r')
    os.makedirs(r_dir, exist_ok=True)
    apk = os.path.join(build, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-S', public_dir]
    for res in res_dirs:
        command += ['-S', res]
    command += ['--custom-package', CORE_PACKAGE, '--extra-packages', ':'.join(packages),
                '-J', r_dir, '-F', apk]
    subprocess.run(command, check=True)
    swap_apk(apk)
    swap_r_sources(r_dir)
    for package in COMMITTED_PACKAGES:
        generated = os.path.join(r_dir, package.replace('.', '/'), 'R.java')
        if os.path.exists(generated):
            os.remove(generated)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
