#!/usr/bin/env python3
"""Resolve Android (AAR/JAR) dependencies the way Gradle would, for a plain Maven pom.

Why: androidx POMs are written for Gradle. Maven's own resolution breaks on them
(hard version ranges like [1.7.0,1.7.0] for group alignment, KMP POMs that omit
<type>aar</type>, nearest-wins picking old versions). This script reads Gradle
module metadata (.module, falling back to .pom) from Maven Central, picks the
Android runtime variant, applies highest-version-wins plus dependency
constraints, and writes the result into pom.xml as a flat list of <dependency>
entries, each with a * exclusion so that Maven does not resolve anything itself.

Usage: python3 tools/resolve.py pom.xml
  Reads the roots from the pom's "RESOLVE-ROOTS" comment, one per line:
    main:g:a:v   a library the app uses
    test:g:a:v   a library only the tests use (gets <scope>test</scope> unless main needs it too)
    skip:g:a     leave out, because the pom declares it itself (e.g. kotlin-stdlib, junit) or no registry serves it;
                 g and a may hold * (fnmatch)
  and rewrites the lines between "BEGIN resolved" and "END resolved".
"""
import fnmatch, json, os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = "https://repo.maven.apache.org/maven2"
CACHE = os.path.expanduser("~/.cache/aar-resolve")


def fetch(path):
    f = os.path.join(CACHE, path)
    if os.path.exists(f):
        return open(f, "rb").read() or None
    os.makedirs(os.path.dirname(f), exist_ok=True)
    try:
        data = urllib.request.urlopen(f"{REPO}/{path}", timeout=60).read()
    except urllib.error.HTTPError as e:
        if e.code != 404:
            raise
        data = b""
    open(f, "wb").write(data)
    return data or None


def vkey(v):
    out = []
    for p in re.split(r"[.\-]", v):
        if p.isdigit():
            out.append((2, int(p), ""))
        else:  # alpha < beta < rc < (release, i.e. shorter list wins below)
            out.append((0 if p.lower().startswith(("alpha", "beta", "rc", "dev", "m")) else 1, 0, p))
    out.append((1, 0, ""))
    return out


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


def want(attrs):
    """Score a Gradle variant for an Android release runtime class path."""
    if attrs.get("org.gradle.category", "library") != "library":
        return -1
    if attrs.get("org.gradle.usage") not in ("java-runtime", "java-api"):
        return -1
    plat = attrs.get("org.jetbrains.kotlin.platform.type")
    env = attrs.get("org.gradle.jvm.environment")
    if plat not in (None, "androidJvm", "jvm") or env not in (None, "android", "standard-jvm"):
        return -1
    if attrs.get("com.android.build.api.attributes.BuildTypeAttr", "release") != "release":
        return -1
    s = 10 if attrs["org.gradle.usage"] == "java-runtime" else 0
    s += 5 if (plat == "androidJvm" or env == "android") else 0
    return s


def pom_info(g, a, v, depth=0):
    data = fetch(base(g, a, v) + ".pom")
    if not data:
        return None
    ns = {"m": "http://maven.apache.org/POM/4.0.0"}
    root = ET.fromstring(data)
    t = lambda e, p: (e.findtext(p, namespaces=ns) or "").strip()
    props = {"project.version": v, "project.groupId": g, "pom.version": v}
    for p in root.findall("m:properties/*", ns):
        props[p.tag.split("}")[1]] = (p.text or "").strip()
    managed = {}
    par = root.find("m:parent", ns)
    if par is not None and depth < 5:
        pi = pom_info(t(par, "m:groupId"), t(par, "m:artifactId"), t(par, "m:version"), depth + 1)
        if pi:
            for k, val in pi["props"].items():
                props.setdefault(k, val)
            managed.update(pi["managed"])
        props.setdefault("project.parent.version", t(par, "m:version"))
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
    for d in root.findall("m:dependencyManagement/m:dependencies/m:dependency", ns):
        managed[(sub(t(d, "m:groupId")), sub(t(d, "m:artifactId")))] = sub(t(d, "m:version"))
    deps = []
    for d in root.findall("m:dependencies/m:dependency", ns):
        if t(d, "m:scope") in ("test", "provided", "system", "import") or t(d, "m:optional") == "true":
            continue
        dg, da = sub(t(d, "m:groupId")), sub(t(d, "m:artifactId"))
        dv = sub(t(d, "m:version")) or managed.get((dg, da), "")
        dv = dv.strip("[]()").split(",")[0]
        if dv:
            deps.append((dg, da, dv))
    return {"props": props, "managed": managed, "deps": deps,
            "ext": "aar" if t(root, "m:packaging") == "aar" else "jar"}


def component(g, a, v):
    """-> (g, a, v, ext, deps[(g,a,v)], constraints[(g,a,v)]) for the Android runtime variant."""
    data = fetch(base(g, a, v) + ".module")
    if data:
        m = json.loads(data)
        vs = [x for x in m.get("variants", []) if want(x.get("attributes", {})) >= 0]
        if vs:
            var = max(vs, key=lambda x: want(x["attributes"]))
            if "available-at" in var:  # KMP root: acts like a dependency on e.g. ui-android
                at = var["available-at"]
                return (g, a, v, "pom", [(at["group"], at["module"], at["version"])], [])
            ver = lambda d: d.get("version", {}).get("strictly") or d.get("version", {}).get("requires") or d.get("version", {}).get("prefers")
            deps = [(d["group"], d["module"], ver(d)) for d in var.get("dependencies", [])
                    if d.get("attributes", {}).get("org.gradle.category", "library") == "library" and ver(d)]
            cons = [(d["group"], d["module"], ver(d)) for d in var.get("dependencyConstraints", []) if ver(d)]
            files = [f["url"] for f in var.get("files", [])]
            ext = "aar" if any(f.endswith(".aar") for f in files) else "jar"
            if not files:
                ext = "pom"
            return (g, a, v, ext, deps, cons)
    pi = pom_info(g, a, v)
    if pi is None:
        raise SystemExit(f"cannot find {g}:{a}:{v}")
    return (g, a, v, pi["ext"], pi["deps"], [])


def skipped(ga, skip):
    return any(fnmatch.fnmatch(":".join(ga), ":".join(pattern)) for pattern in skip)


def resolve(roots, skip=()):
    """roots: [(g,a,v)] -> {(g,a): node} with highest-version-wins, to a fixed point; skip: (g,a) not followed."""
    chosen = {}
    for g, a, v in roots:
        chosen[(g, a)] = max(chosen.get((g, a), v), v, key=vkey)
    while True:
        seen, requests, cons, stack = {}, {}, {}, [(g, a) for g, a, _ in roots]
        while stack:
            ga = stack.pop()
            if ga in seen or skipped(ga, skip):
                continue
            node = component(ga[0], ga[1], chosen[ga])
            seen[ga] = node
            for dg, da, dv in node[4]:
                requests.setdefault((dg, da), []).append(dv)
                if (dg, da) not in chosen:
                    chosen[(dg, da)] = dv
                stack.append((dg, da))
            for cg, ca, cv in node[5]:
                cons.setdefault((cg, ca), []).append(cv)
        changed = False
        for ga in seen:
            best = max(requests.get(ga, []) + cons.get(ga, []) + [chosen[ga]], key=vkey)
            if best != chosen[ga]:
                chosen[ga], changed = best, True
        if not changed:
            return seen


def reach(roots, graph):
    out, stack = set(), [(g, a) for g, a, _ in roots]
    while stack:
        ga = stack.pop()
        if ga in out:
            continue
        out.add(ga)
        stack += [(d[0], d[1]) for d in graph[ga][4] if (d[0], d[1]) in graph]
    return out


def main(pom_path):
    pom = open(pom_path).read()
    roots = re.search(r"RESOLVE-ROOTS(.*?)-->", pom, re.S).group(1).split()
    main_roots = [tuple(x.split(":")[1:]) for x in roots if x.startswith("main:")]
    test_roots = [tuple(x.split(":")[1:]) for x in roots if x.startswith("test:")]
    skip = {tuple(x.split(":")[1:3]) for x in roots if x.startswith("skip:")}
    graph = resolve(main_roots + test_roots, skip)
    in_main = reach(main_roots, graph)
    lines = []
    for (g, a), node in sorted(graph.items(), key=lambda kv: (kv[0] not in in_main, kv[0])):
        is_main = (g, a) in in_main
        if node[3] == "pom" or skipped((g, a), skip):
            continue
        lines.append("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s"
                     "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n"
                     % (g, a, node[2], "<type>aar</type>" if node[3] == "aar" else "", "" if is_main else "<scope>test</scope>"))
    begin = pom.index("\n", pom.index("BEGIN resolved")) + 1
    end = pom.rindex("\n", 0, pom.index("END resolved")) + 1
    open(pom_path, "w").write(pom[:begin] + "".join(lines) + pom[end:])
    print(f"{len(lines)} dependencies written to {pom_path}")


if __name__ == "__main__":
    main(sys.argv[1] if len(sys.argv) > 1 else "pom.xml")
