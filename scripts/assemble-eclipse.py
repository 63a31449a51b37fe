#!/usr/bin/env python3
"""Assembles an Eclipse IDE from Maven Central jars: assemble-eclipse.py JARS_DIR IDE_DIR [BUNDLE_DIR...]

Copies every jar of JARS_DIR to IDE_DIR/plugins/<Bundle-SymbolicName>_<Bundle-Version>.jar, generating
the manifest of the jars that are not OSGi bundles, and writes IDE_DIR/configuration/config.ini listing
them and the unpacked bundle directories given after it (the plug-in)."""
import os, re, shutil, sys, zipfile

# Plain jars that Eclipse bundles require by their Orbit names: artifact -> (symbolic name, package version)
ORBIT = {'batik-css': ('org.apache.batik.css', None), 'batik-util': ('org.apache.batik.util', None),
         'batik-i18n': ('org.apache.batik.i18n', None), 'batik-constants': ('org.apache.batik.constants', None),
         'batik-shared-resources': ('org.apache.batik.shared.resources', None),
         'xmlgraphics-commons': ('org.apache.xmlgraphics', None), 'xml-apis-ext': ('org.w3c.css.sac', '1.3.0'),
         'commonmark': ('org.commonmark', None), 'commonmark-ext-gfm-tables': ('org.commonmark-gfm-tables', None),
         'commons-logging': ('org.apache.commons.logging', None)}
# Hard imports of commons-jxpath that nothing here serves
OPTIONAL_IMPORTS = re.compile(r'^(javax\.servlet.*|org\.apache\.commons\.beanutils.*|org\.jdom.*)$')
START = {'org.eclipse.equinox.common': '@2:start', 'org.eclipse.core.runtime': '@start',
         'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.event': '@2:start'}


def headers(text):
    result = {}
    for line in text.replace('\r\n', '\n').replace('\n ', '').split('\n'):
        if ':' in line:
            key, value = line.split(':', 1)
            result[key.strip()] = value.strip()
    return result


def manifest(hdrs):
    out = []
    for key, value in hdrs.items():
        line = (key + ': ' + value).encode()
        out.append(line[:72])
        out.extend(b' ' + line[i:i + 71] for i in range(72, len(line), 71))
    return b'\r\n'.join(out) + b'\r\n\r\n'


def split_clauses(header):
    return re.findall(r'(?:[^,"]|"[^"]*")+', header)


def rewrite(src, dest, hdrs):
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as zout:
        zout.writestr('META-INF/MANIFEST.MF', manifest(hdrs))
        for item in zin.infolist():
            if item.filename.upper() != 'META-INF/MANIFEST.MF':
                zout.writestr(item, zin.read(item))


def add_jar(jar, plugins):
    name = os.path.basename(jar)[:-4]
    with zipfile.ZipFile(jar) as z:
        text = z.read('META-INF/MANIFEST.MF').decode('utf-8') if 'META-INF/MANIFEST.MF' in z.namelist() else ''
        packages = sorted({os.path.dirname(n).replace('/', '.') for n in z.namelist()
                           if n.endswith('.class') and '/' in n and not n.startswith('META-INF')})
    hdrs = headers(text)
    changed = False
    if 'Bundle-SymbolicName' not in hdrs:
        artifact, version = re.match(r'(.+?)-(\d[\w.]*)$', name).groups()
        bsn, pkg_version = ORBIT[artifact]
        version = '.'.join((version.split('.') + ['0', '0'])[:3])
        hdrs = {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': bsn,
                'Bundle-Version': version, 'DynamicImport-Package': '*'}
        if packages:
            hdrs['Export-Package'] = ','.join(p + ';version="%s"' % (pkg_version or version) for p in packages)
        changed = True
    elif 'Import-Package' in hdrs and hdrs['Bundle-SymbolicName'].startswith('org.apache.commons.jxpath'):
        hdrs['Import-Package'] = ','.join(c + ';resolution:=optional' if OPTIONAL_IMPORTS.match(c.split(';')[0])
                                          else c for c in split_clauses(hdrs['Import-Package']))
        changed = True
    bsn = hdrs['Bundle-SymbolicName'].split(';')[0].strip()
    dest = os.path.join(plugins, '%s_%s.jar' % (bsn, hdrs['Bundle-Version']))
    if changed:
        rewrite(jar, dest, hdrs)
    else:
        shutil.copyfile(jar, dest)
    return bsn, dest


def main(jars, ide, *bundle_dirs):
    plugins = os.path.join(ide, 'plugins')
    shutil.rmtree(plugins, ignore_errors=True)
    os.makedirs(plugins)
    os.makedirs(os.path.join(ide, 'configuration'), exist_ok=True)
    entries = []
    for jar in sorted(os.listdir(jars)):
        bsn, dest = add_jar(os.path.join(jars, jar), plugins)
        if bsn not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
            entries.append('reference:file:%s%s' % (os.path.abspath(dest), START.get(bsn, '')))
    entries += ['reference:file:%s/' % os.path.abspath(d) for d in bundle_dirs]
    with open(os.path.join(ide, 'configuration', 'config.ini'), 'w') as ini:
        ini.write('osgi.bundles=%s\n' % ',\\\n  '.join(entries))
        ini.write('osgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n'
                  'eclipse.product=org.eclipse.platform.ide\nosgi.checkConfiguration=true\n')


if __name__ == '__main__':
    main(*sys.argv[1:])
