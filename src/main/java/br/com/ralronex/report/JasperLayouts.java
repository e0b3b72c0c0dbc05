package br.com.ralronex.report;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.repo.ReportResource;
import net.sf.jasperreports.repo.RepositoryService;
import net.sf.jasperreports.repo.Resource;

/**
 * Loads Jasper layouts: the file on disk when it exists, else the copy shipped on the classpath under
 * {@value #CLASSPATH_FOLDER} (same file name); a .jrxml is compiled at first use, a .jasper is read as it is.
 */
final class JasperLayouts {

    static final String CLASSPATH_FOLDER = "reports/";

    private static final String JASPER = ".jasper";
    private static final String JRXML = ".jrxml";

    /** Compiled layouts: classpath ones by name, files by their content (an edited or uploaded file is compiled once). */
    private static final Map<String, JasperReport> COMPILED = new ConcurrentHashMap<>();

    private JasperLayouts() {
    }

    static JasperReport load(Path file) throws JRException, IOException {
        String name = file.getFileName().toString();
        if (Files.isRegularFile(file)) {
            byte[] content = Files.readAllBytes(file);
            String key = (name.endsWith(JASPER) ? JASPER : JRXML) + ":" + sha256(content);
            JasperReport cached = COMPILED.get(key);
            if (cached == null) {
                cached = read(name, new ByteArrayInputStream(content));
                COMPILED.put(key, cached);
            }
            return cached;
        }
        String key = "classpath:" + CLASSPATH_FOLDER + name;
        JasperReport cached = COMPILED.get(key);
        if (cached == null) {
            try (InputStream in = JasperLayouts.class.getClassLoader().getResourceAsStream(CLASSPATH_FOLDER + name)) {
                if (in == null) {
                    throw new JRException(String.format("Arquivo do relatório não encontrado: %s (nem em %s).", file, key));
                }
                cached = read(name, in);
            }
            COMPILED.put(key, cached);
        }
        return cached;
    }

    private static String sha256(byte[] content) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JasperReport read(String name, InputStream in) throws JRException {
        return name.endsWith(JASPER) ? (JasperReport) JRLoader.loadObject(in) : JasperCompileManager.compileReport(in);
    }

    /**
     * Subreports named by a layout ("x.jasper" or "x.jrxml"): the .jasper beside the main layout when it exists, else
     * the .jrxml beside it, else the classpath copy of the .jrxml (compiled at first use, no file is written).
     *
     * @param folder folder of the main layout on disk, or null when it came from the classpath
     */
    static RepositoryService subreports(Path folder) {
        return new RepositoryService() {

            @Override
            public Resource getResource(String uri) {
                return getResource(uri, ReportResource.class);
            }

            @Override
            public void saveResource(String uri, Resource resource) {
                throw new UnsupportedOperationException();
            }

            @Override
            public <K extends Resource> K getResource(String uri, Class<K> resourceType) {
                if (!resourceType.isAssignableFrom(ReportResource.class) || !(uri.endsWith(JASPER) || uri.endsWith(JRXML))) {
                    return null;
                }
                Path named = folder == null ? Paths.get(uri) : folder.resolve(uri);
                Path jrxml = named.resolveSibling(named.getFileName().toString().replaceFirst("\\.jasper$", JRXML));
                if (!Files.isRegularFile(named) && !Files.isRegularFile(jrxml)
                        && JasperLayouts.class.getClassLoader().getResource(CLASSPATH_FOLDER + jrxml.getFileName()) == null) {
                    return null;
                }
                try {
                    ReportResource resource = new ReportResource();
                    resource.setReport(load(Files.isRegularFile(named) ? named : jrxml));
                    return resourceType.cast(resource);
                } catch (JRException | IOException e) {
                    throw new JRRuntimeException(e);
                }
            }
        };
    }
}
