// Helper for pom.xml (gmavenplus-plugin, phase generate-sources; Maven has already resolved the
// dependencies for scope test when this runs).
// 1. unzip every resolved AAR to target/aars/<groupId>_<artifactId>, patch its res/ for aapt 1
// 2. re-point each AAR's Maven artifact at its classes.jar and give it a "jar" handler, so that
//    the compile and test classpaths (kotlinc, javac, surefire) contain it; same for a copy of
//    android-all without the Kotlin 1.9 *.kotlin_module files that Kotlin 1.7 rejects
// 3. run aapt over app res + all AAR res -> resources apk, app R.java, R classes for AAR packages
// 4. write com/android/tools/test_config.properties for Robolectric (binary resources mode)
// 5. sources: src/main/java less the files kept out of the build (copied to target/generated-sources/app),
//    plus stubs/
// 6. relocate the kotlin-android-extensions compiler plugin from the embeddable compiler's
//    shaded org.jetbrains.kotlin.com.intellij to com.intellij (kotlin-maven-plugin's compiler)
import java.util.zip.ZipFile
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
// -Dfoo=bar on the command line wins over <properties>
def props = new Properties(); props.putAll(project.properties); props.putAll(session.userProperties)

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad zip entry ${e.name}")
            if (!e.directory) { f.parentFile.mkdirs(); f.withOutputStream { it << zf.getInputStream(e) } }
        }
    }
}

// AAR res/ is raw source meant for aapt2; patch the few constructs aapt 1 (Debian aapt 10) rejects.
def fixResourcesForAapt1 = { File res ->
    if (!res.isDirectory()) return
    res.eachDir { d ->
        if (d.name ==~ /(layout|menu|xml).*/) {
            // forward references "@id/x" to ids declared later in the file: aapt 1 needs "@+id/x"
            d.eachFileMatch(~/.*\.xml/) { f ->
                def t = f.getText('UTF-8')
                def n = t.replace('"@id/', '"@+id/')
                if (n != t) f.setText(n, 'UTF-8')
            }
        }
        if (!d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.getText('UTF-8')
            def n = t
            // <id name="x"/>  ->  <item type="id" name="x"/>
            n = n.replaceAll(/<id(\s+name="[^"]*")\s*\/>/, '<item type="id"$1/>')
            // <attr format="..." name="android:foo"/> inside declare-styleable: aapt 1 sees a redefinition
            n = n.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/, '<attr $1')
            n = n.replaceAll(/<attr\s+(name="android:[^"]*")\s+format="[^"]*"/, '<attr $1')
            if (n != t) f.setText(n, 'UTF-8')
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

// Robolectric's android-all (provided scope, compile classpath for android.*) carries
// META-INF/*.kotlin_module files of Kotlin 1.9 which Kotlin 1.7 refuses ("incompatible version of
// Kotlin ... metadata is 1.9.0"): compile against a copy without them.
project.artifacts.findAll { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }.each { a ->
    def stripped = new File(target, "android-all-compile/${a.file.name}")
    if (!stripped.exists()) {
        stripped.parentFile.mkdirs()
        def tmp = new File(stripped.path + '.tmp')
        java.nio.file.Files.copy(a.file.toPath(), tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        java.nio.file.FileSystems.newFileSystem(tmp.toPath(), (ClassLoader) null).withCloseable { fs ->
            java.nio.file.Files.list(fs.getPath('/META-INF')).withCloseable { st ->
                st.toList().findAll { it.toString().endsWith('.kotlin_module') }.each { java.nio.file.Files.delete(it) }
            }
        }
        tmp.renameTo(stripped)
    }
    a.file = stripped
}

def resDirs = []
def rTxtByPackage = [:]      // AAR manifest package -> its R.txt (symbol names the library was compiled against)
def referencedR = new TreeSet()  // packages whose R class is referenced from AAR bytecode
def aarPackages = new TreeSet()  // manifest packages of all (non-test) AARs
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    def stamp = new File(dir, '.unpacked-' + a.version)
    if (!stamp.exists()) {
        dir.deleteDir()
        unzip(a.file, dir)
        fixResourcesForAapt1(new File(dir, 'res'))
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes
    a.artifactHandler = jarHandler
    if (a.scope == 'test') return          // test-only AARs (androidx.test:monitor from Robolectric): classpath only
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def m = new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/
    if (m.find() && new File(dir, 'R.txt').isFile()) rTxtByPackage[m.group(1)] = new File(dir, 'R.txt')
    if (m.find(0)) aarPackages << m.group(1)
    // which R classes does this library's bytecode use? (class-file constant pool holds "pkg/R$type")
    def refsFile = new File(dir, '.r-refs')
    if (!refsFile.exists()) {
        def refs = new TreeSet()
        if (classes.isFile()) new ZipFile(classes).withCloseable { zf ->
            zf.entries().findAll { it.name.endsWith('.class') }.each { e ->
                def txt = new String(zf.getInputStream(e).bytes, 'ISO-8859-1')
                if (!txt.contains('/R$')) return
                def rm = txt =~ /([A-Za-z0-9_]+(?:\/[A-Za-z0-9_]+)*)\/R\$(?:anim|animator|array|attr|bool|color|dimen|drawable|font|fraction|id|integer|interpolator|layout|menu|mipmap|plurals|raw|string|style|styleable|transition|xml)\b/
                while (rm.find()) refs << rm.group(1).replace('/', '.')
            }
        }
        refsFile.text = refs.join('\n')
    }
    refsFile.readLines().findAll { it } .each { referencedR << it }
}
referencedR.remove(props['android.package'])
referencedR.remove('android')
log.info("R classes referenced by AAR code: ${referencedR}")
// also write a (small) R for every AAR package, for app code that uses e.g.
// com.google.android.material.R.id.design_bottom_sheet
def rPackages = new TreeSet(referencedR)
rPackages.addAll(aarPackages.findAll { rTxtByPackage[it] })
rPackages.remove(props['android.package'])

// ---- aapt ----
def genR = new File(target, 'generated-sources/r')
def resApk = new File(target, 'robolectric/resources.ap_')
genR.deleteDir(); genR.mkdirs(); resApk.parentFile.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def cmd = [props['aapt.exe'], 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path,
           '-I', props['android.framework.res'],
           '-J', genR.path,
           '-F', resApk.path]
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
// aapt writes only the app's R.java + R.txt; library R classes are written below, restricted to the
// symbols in each AAR's R.txt (what AGP does; much less code for javac)
cmd += ['--output-text-symbols', new File(target, 'robolectric').path]
new File(target, 'robolectric/aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = proc.inputStream.text
def rc = proc.waitFor()
if (rc != 0) { log.error(out); throw new IllegalStateException("aapt failed with exit code ${rc} (command in target/robolectric/aapt-command.txt)") }
if (out.trim()) log.debug(out)
def appSymbols = [:]   // "type name" -> [javaType, value]
new File(target, 'robolectric/R.txt').eachLine { line ->
    def mm = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (mm.find()) appSymbols[mm.group(2) + ' ' + mm.group(3)] = [mm.group(1), mm.group(4)]
}
rPackages.each { pkg ->
    // library's own symbol list if we have it, else all symbols
    def wanted = rTxtByPackage[pkg] ? rTxtByPackage[pkg].readLines().collect { l -> def p2 = l.split(' '); p2.length > 3 ? p2[1] + ' ' + p2[2] : null }.findAll { it } as Set : appSymbols.keySet()
    def byType = new TreeMap()
    wanted.each { k -> def v = appSymbols[k]; if (v) byType.computeIfAbsent(k.split(' ')[0], { new TreeMap() })[k.split(' ')[1]] = v
                       else log.debug("R symbol ${k} of ${pkg} not in app R.txt") }
    def sb = new StringBuilder("/* generated from ${rTxtByPackage[pkg] ?: 'app R.txt'} */\npackage ${pkg};\n\npublic final class R {\n")
    byType.each { type, syms ->
        sb << "  public static final class ${type} {\n"
        syms.each { name, v -> sb << "    public static ${v[0]} ${name} = ${v[1]};\n" }
        sb << "  }\n"
    }
    sb << "}\n"
    def f = new File(genR, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = sb.toString()
}
project.addCompileSourceRoot(genR.path)

// ---- sources: src/main/java less the files kept out, plus stubs/ ----
// Kept out of the build (README, "Kept out of the build"): they need another MagicParams.
def keptOut = [~/^com\/zero\/magicshow\/core\/camera\//]
def javaDir = new File(base, 'src/main/java')
def srcOut = new File(target, 'generated-sources/app')
srcOut.deleteDir()
javaDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = javaDir.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (keptOut.any { rel =~ it }) return
    def o = new File(srcOut, rel); o.parentFile.mkdirs(); o.bytes = f.bytes
}
project.compileSourceRoots.remove(javaDir.path)
project.addCompileSourceRoot(srcOut.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

// ---- Robolectric test config ----
def tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
// Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these 3 keys; assets come from the
// apk (aapt -A). AGP also writes android_merged_assets / android_merged_resources: unused here.
def p = new Properties()
p['android_merged_manifest'] = manifest.path
p['android_resource_apk'] = resApk.path
p['android_custom_package'] = props['android.package']
tc.withWriter { p.store(it, 'generated by android-build.groovy') }

// ---- kotlin-android-extensions: relocate org.jetbrains.kotlin.com.intellij -> com.intellij ----
def kaeIn = new File(target, 'kotlin-plugins/kotlin-android-extensions-embeddable.jar')
def kaeOut = new File(target, 'kotlin-plugins/kotlin-android-extensions.jar')
if (!kaeOut.exists() || kaeOut.lastModified() < kaeIn.lastModified()) {
    def remapper = new org.objectweb.asm.commons.Remapper() {
        @Override String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    new JarFile(kaeIn).withCloseable { jf ->
        new JarOutputStream(new FileOutputStream(kaeOut)).withCloseable { jos ->
            jf.entries().each { e ->
                if (e.directory) return
                byte[] bytes = jf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cr = new org.objectweb.asm.ClassReader(bytes)
                    def cw = new org.objectweb.asm.ClassWriter(0)
                    cr.accept(new org.objectweb.asm.commons.ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                jos.putNextEntry(new ZipEntry(e.name)); jos.write(bytes); jos.closeEntry()
            }
        }
    }
}
