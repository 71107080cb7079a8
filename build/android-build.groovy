// Android build steps that Maven has no plugin for, run in generate-sources:
// 1. the project's own sources that this build compiles (the property build.sources);
// 2. every AAR on the test class path unpacked, its classes.jar put on the class path in its place;
// 3. the resources compiled by Debian's aapt into R classes and target/resources.ap_;
// 4. for each AAR package, an R class holding only its own symbols, with the app's values.
import java.nio.file.*
import java.util.zip.ZipFile

def base = project.basedir
def out = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
classes.mkdirs()

// 1. sources: build.sources lists folders or files under src/main/java ('.' for all of it); the tests
// under the same paths in src/test/java (and the shared test helpers in com/valvatia/testing) go with them
def javaRoot = new File(base, 'src/main/java')
def testRoot = new File(base, 'src/test/java')
def wanted = (session.userProperties.getProperty('build.sources') ?: project.properties.getProperty('build.sources'))
        .split(',')*.trim().findAll { it }
if (wanted == ['.']) {
    project.addCompileSourceRoot(javaRoot.path)
    if (testRoot.isDirectory()) project.addTestCompileSourceRoot(testRoot.path)
} else {
    def selected = new File(out, 'selected-src')
    def selectedTests = new File(out, 'selected-test-src')
    [selected, selectedTests].each { it.deleteDir(); it.mkdirs() }
    def link = { File root, File into, File f ->
        def l = new File(into, root.toPath().relativize(f.toPath()).toString())
        l.parentFile.mkdirs()
        if (!l.exists()) Files.createSymbolicLink(l.toPath(), f.toPath())
    }
    wanted.each { rel ->
        def src = new File(javaRoot, rel)
        if (!src.exists()) throw new IllegalStateException("build.sources: no such path " + src)
        (src.isDirectory() ? walk(src) : [src]).each { link(javaRoot, selected, it) }
        def tests = new File(testRoot, rel)
        if (src.isDirectory()) {
            if (tests.isDirectory()) walk(tests).each { link(testRoot, selectedTests, it) }
        } else {
            def stem = src.name.replaceAll(/\.\w+$/, '')
            tests.parentFile.listFiles()?.findAll { it.isFile() && it.name.startsWith(stem) }?.each { link(testRoot, selectedTests, it) }
        }
    }
    def helpers = new File(testRoot, 'com/valvatia/testing')
    if (helpers.isDirectory()) walk(helpers).each { link(testRoot, selectedTests, it) }
    project.addCompileSourceRoot(selected.path)
    project.addTestCompileSourceRoot(selectedTests.path)
}

def walk(File dir) {
    dir.listFiles().toList().collectMany { f -> f.isDirectory() ? walk(f) : [f] }
}

// 2. AARs
def aarDir = new File(out, 'aar')
def aars = project.artifacts.findAll { it.type == 'aar' }.sort { it.groupId + ':' + it.artifactId }
def libraries = []
aars.each { a ->
    def dir = new File(aarDir, a.groupId + '_' + a.artifactId)
    def stamp = new File(dir, '.unpacked-' + a.version)
    if (!stamp.exists()) {
        dir.deleteDir()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.isDirectory() || e.name.startsWith('jni/') || e.name.startsWith('prefab/')) return
                def target = new File(dir, e.name)
                target.parentFile.mkdirs()
                target.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        fixResources(new File(dir, 'res'))
        stamp.text = a.version
    }
    // the AAR's classes go on every class path as its classes.jar (Kotlin misreads library classes that
    // stand in its own output folder); copies that an earlier build left there are removed
    def jar = new File(dir, 'classes.jar')
    if (jar.exists()) {
        a.file = jar
        a.artifactHandler = new org.apache.maven.artifact.handler.DefaultArtifactHandler('aar').with {
            it.addedToClasspath = true; it.language = 'java'; it
        }
        def copied = new File(classes, 'META-INF/aar-copies-removed')
        if (!copied.exists()) new ZipFile(jar).withCloseable { zip ->
            zip.entries().each { e -> if (!e.isDirectory()) new File(classes, e.name).delete() }
        }
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    libraries << [dir: dir, res: new File(dir, 'res'), rtxt: new File(dir, 'R.txt'), pkg: pkg]
}

// aapt v1 reads none of three aapt2 forms found in AAR resources
def fixResources(File res) {
    if (!res.isDirectory()) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
            fixed = fixed.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
        }
        if (f.parentFile.name.startsWith('layout')) {
            fixed = fixed.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

new File(classes, 'META-INF').mkdirs()
new File(classes, 'META-INF/aar-copies-removed').text = ''

// 3. aapt
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def gen = new File(out, 'generated-sources/r')
gen.deleteDir(); gen.mkdirs()
def symbols = new File(out, 'r-symbols')
symbols.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path]
def appRes = new File(base, 'src/main/res')
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libraries.findAll { it.res.isDirectory() }.each { cmd += ['-S', it.res.path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-I', project.properties.getProperty('framework.res'), '-J', gen.path,
        '--output-text-symbols', symbols.path, '-F', new File(out, 'resources.ap_').path]
def appPkg = (manifest.text =~ /package="([^"]+)"/).with { it.find(); it.group(1) }
// the other packages that the code imports R from get a copy of the app's R
cmd += ['--extra-packages', 'com.valvatia.identity.rn.sdk:com.valvatia.wallet']
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + err)

// 4. library R classes
def values = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m.matches()) values[m.group(2) + '/' + m.group(3)] = m.group(4)
}
libraries.findAll { it.pkg && it.rtxt.exists() && it.pkg != appPkg }.groupBy { it.pkg }.each { pkg, libs ->
    def byType = new TreeMap<String, Map<String, String>>()
    libs.each { lib ->
        lib.rtxt.eachLine { line ->
            def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
            if (!m.matches()) return
            def (kind, type, name) = [m.group(1), m.group(2), m.group(3)]
            def value = values[type + '/' + name] ?: (kind == 'int' ? '0' : '{ }')
            byType.computeIfAbsent(type) { new TreeMap() }[name] = "public static ${kind} ${name} = ${kind == 'int' ? value : 'new int[] ' + value};"
        }
    }
    def file = new File(gen, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.withWriter('UTF-8') { w ->
        w << "package ${pkg};\n\npublic final class R {\n"
        byType.each { type, fields ->
            w << "  public static final class ${type} {\n"
            fields.values().each { w << '    ' << it << '\n' }
            w << '  }\n'
        }
        w << '}\n'
    }
}
project.addCompileSourceRoot(gen.path)
