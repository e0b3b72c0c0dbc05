/*
 * Resolves report template paths and exports reports. A custom template becomes a temp file named
 * with the tenant id; otherwise the working directory is searched for a file named like the
 * default path. builderExportacaoReport then loads the template, exports CSV or PDF, and deletes
 * the custom template file it was given. Subreports can be copied next to a custom main template.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.enums.TipoArquivoRelatorioEnum;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

public class JasperUtils {

	public static String geraCaminhoArquivoJasper(ArquivoJasper arquivoJasper, String defaultPath) throws IOException {

		if (Objects.nonNull(arquivoJasper)) {
			// the single tenant (no tenant bound) has the empty id
			String fileName = TenantContextHolder.getCurrentTenantId().concat("-").concat(arquivoJasper.getNomeArquivo());
			// getCurrentTenantId must not be null, or concat throws.
			File tempFile = FileUtils.createTempFile(fileName, ".jrxml", arquivoJasper.getArquivo());
			return tempFile.getPath();

		} if (defaultPath != null && !defaultPath.isEmpty()) {
        String baseDir = System.getProperty("user.dir");
        // The name must match exactly, so a defaultPath containing a directory separator never
        // matches a bare file name.
        File foundFile = findFile(new File(baseDir), defaultPath);

		  if (foundFile != null) {
			  return foundFile.getAbsolutePath();
		  }
    }
		// When nothing is found, the input is returned unchanged, including null or empty.
		return defaultPath;
	}

	public static String getDefaultOrCustomJasperFileName(ArquivoJasper arquivoJasper, String defaultPath) throws IOException {
		String path = geraCaminhoArquivoJasper(arquivoJasper, defaultPath);
		// Keeps the text after the last '/', e.g. "/tmp/t-a.jrxml" becomes "t-a.jrxml";
		// backslashes are not treated as separators.
		return Objects.nonNull(path)? path.substring(path.lastIndexOf("/")+1) : defaultPath;
	}

	/**
	 * Copies the default subreport into the main report's directory, overwriting any file of that
	 * name there. The main path must have a parent directory. Returns null, copying nothing, when the
	 * default subreport is not on disk.
	 */
	public static Path disponibilizarSubrelatorioParaArquivoCustomizado(String nomeArquivoSubrelatorio, String caminhoArquivoPrincipal)
			throws IOException {

		// A null template forces the search for the default file.
		String caminhoPadraoSubrelatorio = geraCaminhoArquivoJasper(null, nomeArquivoSubrelatorio);
		// With no copy on disk (the default layouts ship on the classpath), nothing is copied: the report engine
		// then reads the subreport from the classpath.
		if (!Files.isRegularFile(Paths.get(caminhoPadraoSubrelatorio))) {
			return null;
		}

		Path destino = Paths.get(caminhoArquivoPrincipal).getParent().resolve(nomeArquivoSubrelatorio);

		Files.copy(Paths.get(caminhoPadraoSubrelatorio), destino, StandardCopyOption.REPLACE_EXISTING);

		return destino;

	}

	public static byte[] builderExportacaoReport(ArquivoJasper arquivoJasper, String fileName,
			ReportDatasource datasource, TipoArquivoRelatorioEnum tipoArquivoRelatorio, ObjectMapper objectMapper, ReportFileResolverFactory reportFileResolverFactory)
			throws IOException {
		EloReportBuilder reportFactory = EloReportFactory
			.jasper()
			.setReportDatasource(datasource)
			.setObjectMapper(objectMapper);

			if(Objects.nonNull(arquivoJasper)) {
				// A bare custom file name is resolved against /tmp; a path containing '/' is split
				// into its directory and file name.
				String path = "/tmp";
				String name = String.valueOf(fileName);
		
				if (fileName.lastIndexOf("/") != -1) {
					Path absolutePath = Paths.get(fileName);
					path = absolutePath.getParent().toString();
					name = absolutePath.getFileName().toString();
				}
		
				// A resolver rooted at the template's own directory is used instead of the
				// injected one.
				reportFactory.reportFile(new ReportFileResolverFactory(path).fromFile(name));
			} else {
				reportFactory.reportFile(reportFileResolverFactory.fromFile(fileName));
			}

		byte[] file;
		// The comparison ignores case. Every type other than CSV exports PDF, and a null type
		// throws.
		if(TipoArquivoRelatorioEnum.CSV.getValue().equalsIgnoreCase(tipoArquivoRelatorio.getValue())) {
			file = reportFactory.build().exportToCsv();
		} else {
			file = reportFactory.build().exportToPdf();
		}
		if (Objects.nonNull(arquivoJasper)) {
			// Deletes the same path resolved above. The file is not deleted if building or export
			// throws first.
			Files.deleteIfExists(fileName.lastIndexOf("/") != -1 ? Paths.get(fileName) : Paths.get("/tmp", fileName));
		}
		return file;
	}

	/**
	 * Depth-first: a subdirectory is searched fully before later siblings. The first match in
	 * listFiles order wins, and that order is not specified. Unreadable directories give null and
	 * are skipped.
	 */
	private static File findFile(File directory, String targetFileName) {
        if (!directory.isDirectory()) {
            return null;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                File found = findFile(file, targetFileName);
								if (found != null) {
									return found;
								}
            } else if (file.getName().equals(targetFileName)) {
                    return file;
            }
        }

        return null;
    }
}
