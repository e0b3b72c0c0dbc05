/*
 * Builds one PDF guide for each zoning linked to a property and returns them bundled as bytes.
 * imprimirTodasAsGuias loads the links and asks ReportService for a Jasper PDF per link, using
 * parameters from buildParams. Each PDF is written into a fresh temporary directory under a name
 * from nomeArquivo. The directory is then passed to FileUtils.zipBytesByPath and deleted in the
 * finally block, whether or not a step failed.
 */
package br.com.ralronex.tributos.service.guiaamarela;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.oxy.reportexecutor.dto.ReportFormatType;
import br.com.ralronex.oxy.repository.dto.ParamValueDTO;
import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioZoneamento;
import br.com.ralronex.tributos.dto.report.ReportParamsDTO;
import br.com.ralronex.tributos.enums.report.TipoRelatorioInterno;
import br.com.ralronex.tributos.service.CadastroImobiliarioZoneamentoService;
import br.com.ralronex.tributos.service.report.ReportService;
import br.com.ralronex.tributos.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

@Service
@RequiredArgsConstructor
public class ImpressaoGuiaAmarelaService {

    private static final String TMP_GUIA_AMARELA = "tmpGuiaAmarela";
    private static final String PDF_EXTENSION = ".pdf";

    private final CadastroImobiliarioZoneamentoService cadastroImobiliarioZoneamentoService;
    private final ReportService reportService;

    public byte[] imprimirTodasAsGuias(Long idCadastroImobiliario, String inscricaoCadastral) {
        List<CadastroImobiliarioZoneamento> vinculos = cadastroImobiliarioZoneamentoService
                .findByCadastroImobiliario(idCadastroImobiliario);

        // An empty link list is rejected before the temporary directory exists, so this path has
        // nothing to clean up.
        if (vinculos.isEmpty()) {
            throw new EloValidationException("O imóvel não possui Zoneamentos vinculados.");
        }

        // Created outside the try so the finally block always has a real path; if creation fails,
        // the RestException leaves before any cleanup is needed.
        String tmpdir = createTempDir();
        try {
            for (CadastroImobiliarioZoneamento vinculo : vinculos) {
                byte[] pdf = reportService.execute(buildParams(inscricaoCadastral, vinculo.getZoneamento().getId()));
                // A report or write failure stops the loop and propagates, and the finally block
                // still removes the PDFs already written.
                saveToFile(tmpdir.concat("/").concat(nomeArquivo(vinculo)), pdf);
            }
            return FileUtils.zipBytesByPath(tmpdir);
        } finally {
            // The zip is returned as bytes, so the directory and its PDFs are no longer read.
            FileSystemUtils.deleteRecursively(new File(tmpdir));
        }
    }

    /**
     * Each call builds a new DTO, so the inscription and zoning id of one guide never carry into
     * the next; the map keys are the parameter names passed to the report.
     */
    private ReportParamsDTO buildParams(String inscricaoCadastral, Long idZoneamento) {
        ReportParamsDTO params = new ReportParamsDTO();
        params.setTipoRelatorio(TipoRelatorioInterno.GUIA_AMARELA_FOZ);
        params.setEngineType(ReportEngineType.JASPER);
        params.setFormatType(ReportFormatType.PDF);

        ParamValueDTO inscricao = new ParamValueDTO();
        inscricao.setValue(inscricaoCadastral);
        ParamValueDTO zoneamento = new ParamValueDTO();
        zoneamento.setValue(idZoneamento);

        Map<String, ParamValueDTO> paramsValues = new HashMap<>();
        paramsValues.put("inscricaoCadastral", inscricao);
        paramsValues.put("zoneamento", zoneamento);

        params.setParamsValues(paramsValues);
        return params;
    }

    /**
     * Example: sigla "ZR/1" with id 42 gives "Guia_ZR_1_42.pdf", and a null or blank sigla falls
     * back to "Guia_Zoneamento_42.pdf".
     */
    private String nomeArquivo(CadastroImobiliarioZoneamento vinculo) {
        String sigla = sanitizarNomeArquivo(vinculo.getZoneamento().getSigla());
        return String.format("Guia_%s_%d", StringUtils.isNotBlank(sigla) ? sigla : "Zoneamento",
                vinculo.getZoneamento().getId()).concat(PDF_EXTENSION);
    }

    /**
     * Replaces each of \ / : * ? " < > | with an underscore so the sigla can sit in a file name;
     * null or blank input is returned unchanged for the caller's fallback.
     */
    private String sanitizarNomeArquivo(String valor) {
        return StringUtils.isBlank(valor) ? valor : valor.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * The try-with-resources closes the stream even when write fails, and any exception becomes a
     * 500 RestException naming the file.
     */
    private void saveToFile(String fileName, byte[] fileContent) {
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            fos.write(fileContent);
        } catch (Exception e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format("Ocorreu um erro ao salvar o arquivo %s: %s", fileName, e.getMessage()), e);
        }
    }

    /**
     * Files.createTempDirectory makes a new, uniquely named directory with this prefix under the
     * default temp location, so concurrent calls do not share files.
     */
    private String createTempDir() {
        try {
            return Files.createTempDirectory(TMP_GUIA_AMARELA).toFile().getAbsolutePath();
        } catch (Exception e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format("Ocorreu um erro ao criar a pasta temporária %s: %s", TMP_GUIA_AMARELA, e.getMessage()),
                    e);
        }
    }
}
