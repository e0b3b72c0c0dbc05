package br.com.ralronex.report.file;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Resolves report layout files (.jrxml, .jasper, .rpt) under a base folder. When the resolved file does not exist,
 * the report is filled from the copy of the same name shipped on the classpath under {@code reports/}.
 */
public class ReportFileResolverFactory {

    private final String basePath;

    /**
     * @param basePath folder of the report files; empty means the working directory
     */
    public ReportFileResolverFactory(String basePath) {
        this.basePath = basePath == null ? "" : basePath;
    }

    /**
     * @param fileName name (or path) of the report file; an absolute path is kept as it is
     * @return the path of the report file under the base folder
     */
    public Path fromFile(String fileName) {
        return Paths.get(basePath).resolve(fileName);
    }

    public String getBasePath() {
        return basePath;
    }
}
