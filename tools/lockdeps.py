#!/usr/bin/env python3
"""One-off generator (NOT run by the build): flattens the Gradle-style dependency graph of
androidx/Google AARs into an explicit Maven dependency list (highest version wins, like Gradle).
Usage: python3 tools/lockdeps.py tools/roots.txt tools/pins.txt > deps.xml
then paste deps.xml between the "generated" markers of pom.xml."""
import re, sys, os, subprocess, xml.etree.ElementTree as ET
M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
# (group, artifact, version, scope)
ROOTS = [l.split() for l in open(sys.argv[1]) if l.strip() and not l.startswith('#')]
PIN = {}   # forced versions: "g:a" -> v
if len(sys.argv) > 2:
    for l in open(sys.argv[2]):
        if l.strip() and not l.startswith('#'):
            ga, v = l.split(); PIN[ga] = v
# groups we flatten (everything else is left to Maven's own transitive resolution)
FLAT = re.compile(r'^(androidx\.|com\.google\.android\.material|com\.alimuzaffar|ru\.tinkoff|androidx$)')

def fetch(path):
    """A file of the local Maven repository, fetched first through Maven itself."""
    local = os.path.join(M2, path)
    if not os.path.exists(local):
        g, a, v = path.split('/')[:-3], path.split('/')[-3], path.split('/')[-2]
        subprocess.run(["mvn", "-q", "dependency:get", f"-Dartifact={'.'.join(g)}:{a}:{v}:pom",
                        "-Dtransitive=false"], capture_output=True)
    return open(local, 'rb').read() if os.path.exists(local) else None

def pom(g, a, v):
    d = fetch(f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom")
    if d is None: raise SystemExit(f"missing pom {g}:{a}:{v}")
    return ET.fromstring(d)

def vkey(v):
    parts = re.split(r'[.-]', v); out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ''))
        else:
            m = re.match(r'(alpha|beta|rc)(\d*)', p)
            out.append((0 if m else 1, {'alpha': 0, 'beta': 1, 'rc': 2}.get(m.group(1), 0) if m else 0, int(m.group(2) or 0) if m else p))
    return out + [(1.5, 0, '')]

def deps(g, a, v):
    r = pom(g, a, v); res = []
    for d in r.findall(f'{NS}dependencies/{NS}dependency'):
        t = lambda n: (d.findtext(f'{NS}{n}') or '').strip()
        scope = t('scope') or 'compile'
        if scope not in ('compile', 'runtime') or t('optional') == 'true': continue
        ver = t('version').strip('[]')
        if ',' in ver: ver = ver.split(',')[0].strip('[(')
        res.append((t('groupId'), t('artifactId'), ver, t('type') or 'jar'))
    return res

def is_root(g, a, v):
    return any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, _, _ in deps(g, a, v))

def closure(roots):
    best = {}
    changed = True
    while changed:
        changed = False
        seen = set(); stack = [(g, a, v) for g, a, v in roots]
        while stack:
            g, a, v = stack.pop()
            ga = f"{g}:{a}"
            v = PIN.get(ga, v)
            if ga not in best or vkey(v) > vkey(best[ga]):
                best[ga] = v; changed = True
            v = best[ga]
            if (ga, v) in seen: continue
            seen.add((ga, v))
            if not FLAT.match(g): continue        # Maven resolves non-android jars itself
            for dg, da, dv, _ in deps(g, a, v):
                if dv: stack.append((dg, da, dv))
    return best

main = closure([(g, a, v) for g, a, v, s in ROOTS if s == 'main'])
allc = closure([(g, a, v) for g, a, v, s in ROOTS])
def packaging(g, a, v):
    return (pom(g, a, v).findtext(f'{NS}packaging') or 'jar').strip()
out = []
for ga in sorted(allc):
    g, a = ga.split(':'); v = allc[ga]
    scope = 'compile' if ga in main else 'test'
    if ga in main and vkey(main[ga]) != vkey(v):
        sys.stderr.write(f"note: {ga} main={main[ga]} test-closure={v}; using {v}\n")
    if FLAT.match(g):
        if is_root(g, a, v): continue
        typ = packaging(g, a, v)
        if typ not in ('aar', 'jar'): typ = 'jar'
        excl = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    else:
        # only direct children of flattened nodes end up here; keep Maven transitive resolution
        typ = 'jar'; excl = ''
        if g.startswith('org.jetbrains.kotlin') and a.startswith('kotlin-stdlib'):
            continue  # stdlib declared once at top level
    t = '' if typ == 'jar' else '<type>aar</type>'
    s = '' if scope == 'compile' else '<scope>test</scope>'
    out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{s}{excl}</dependency>')
print('\n'.join(out))
