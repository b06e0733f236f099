#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and the ids in ids.xml) from the resources under
src/main/res, pinning each one to its value in the committed R.java. Run from the project's root
after adding or removing a resource."""
import glob, os, re

RES = 'src/main/res'
r = open('src/main/java/ekim/cart/gamecardsvn/R.java').read()
ids = {}
for m in re.finditer(r'class (\w+) \{(.*?)\n    \}', r, re.S):
    for name, val in re.findall(r'int (\w+) = (\d+);', m.group(2)):
        ids[(m.group(1), name)] = int(val)

found = set()
for path in glob.glob(RES + '/*/*'):
    folder, fname = path.split('/')[-2:]
    kind = folder.split('-')[0]
    if kind != 'values':
        found.add((kind, fname.split('.')[0]))
    if fname.endswith('.xml'):
        text = open(path).read()
        found.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
        if kind == 'values' and fname not in ('public.xml', 'ids.xml'):
            for tag, n in re.findall(r'<(string|color|dimen|style|bool|string-array|integer)\s+name="([\w.]+)"', text):
                found.add(({'string-array': 'array'}.get(tag, tag), n))
            found.update(('id', n) for n in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text))

rows, idrows = [], []
for kind, name in sorted(found):
    key = (kind, name.replace('.', '_'))
    if key in ids:
        rows.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
        if kind == 'id':
            idrows.append('    <item type="id" name="%s"/>' % name)
    else:
        print('not in R.java:', kind, name)
head = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
open(RES + '/values/public.xml', 'w').write(head + '\n'.join(rows) + '\n</resources>\n')
open(RES + '/values/ids.xml', 'w').write(head + '\n'.join(idrows) + '\n</resources>\n')
