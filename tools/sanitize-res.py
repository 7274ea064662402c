#!/usr/bin/env python3
"""Copies an AAR's res/ folder into a form Debian's aapt (v1, API 29 framework) accepts.
usage: sanitize-res.py SRC_RES DEST_RES [MAX_API]"""
import os, re, sys, shutil
src, dst = sys.argv[1], sys.argv[2]
max_api = int(sys.argv[3]) if len(sys.argv) > 3 else 29
shutil.rmtree(dst, ignore_errors=True); os.makedirs(dst)
files = []
for q in sorted(os.listdir(src)):
    m = re.search(r'-v(\d+)(?:$|-)', q)
    if m and int(m.group(1)) > max_api: continue          # qualifiers newer than the framework
    shutil.copytree(os.path.join(src, q), os.path.join(dst, q))
    files += [os.path.join(dst, q, f) for f in os.listdir(os.path.join(dst, q)) if f.endswith('.xml')]
# aapt2-only <macro name="x">value</macro>: collect, then inline @macro/x
macros = {}
for f in files:
    t = open(f, encoding='utf-8').read()
    for m in re.finditer(r'<macro name="([^"]+)"\s*>(.*?)</macro>', t, re.S):
        macros[m.group(1)] = m.group(2).strip()
def inline(v, depth=0):
    return re.sub(r'@macro/([\w.]+)', lambda m: inline(macros.get(m.group(1), '@null'), depth + 1) if depth < 5 else '@null', v)
for f in files:
    t = open(f, encoding='utf-8').read(); o = t
    t = re.sub(r'\s*<macro name="[^"]+"\s*>.*?</macro>', '', t, flags=re.S)
    if macros: t = inline(t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)            # aapt2 shorthand
    t = re.sub(r'\s*<attr name="android:lStar"[^>]*/>', '', t)                          # API 31 attr
    t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', t)
    t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
    # aapt v1 refuses a format on a framework attr named in a declare-styleable
    t = re.sub(r'<attr format="[^"]*" name="(android:\w+)"\s*/>', r'<attr name="\1"/>', t)
    t = re.sub(r'<attr name="(android:\w+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
    # duplicate <attr name="android:x"/> inside one declare-styleable (aapt2 tolerates them)
    def dedupe(m):
        seen = set(); out = []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="(android:[\w]+)"\s*/>', line)
            if a:
                if a.group(1) in seen: continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    t = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, t, flags=re.S)
    # a percentage in <dimen> (aapt2 only): declare it as a fraction-format dimen item
    t = re.sub(r'<dimen name="([^"]+)">\s*(-?[\d.]+%p?)\s*</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    if os.path.basename(os.path.dirname(f)).startswith('layout'):
        t = t.replace('"@id/', '"@+id/')   # aapt v1 wants an id declared before a layout names it
    if t != o: open(f, 'w', encoding='utf-8').write(t)
