package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * The request sent to the report server: the report's identification, the main filter, the parsed report
 * parameters and the sub-reports with their resolved SQL or data.
 */
@Data
@NoArgsConstructor
public class ImprimeRelatorioServerDTO {

    private String modulo;

    /**
     * TipoRelatorio code.
     */
    private String tipoRelatorio;

    private Integer relatorio;

    private String filtro;

    private List<ParametroRelatorioDTO> parametros = new ArrayList<>();

    private List<SubRelatorioDTO> subRelatorios = new ArrayList<>();

    /**
     * Copies the print request; sub-reports become SubRelatorioDTO entries carrying their filter and data, so that
     * getSubRelatorio can find the configuration of each stored sub-report.
     */
    public static ImprimeRelatorioServerDTO from(ImprimirRelatorioDTO relatorioDTO) {
        ImprimeRelatorioServerDTO dto = new ImprimeRelatorioServerDTO();
        dto.setModulo(relatorioDTO.getModulo());
        Optional.ofNullable(relatorioDTO.getTipoRelatorio()).ifPresent(tipo -> dto.setTipoRelatorio(tipo.getTipo()));
        dto.setRelatorio(relatorioDTO.getRelatorio());
        dto.setFiltro(relatorioDTO.getFiltro());
        dto.setParametros(parseParametros(relatorioDTO.getListParametros()));
        Optional.ofNullable(relatorioDTO.getSubReports()).map(SubReportDTO::getItems).ifPresent(items ->
                items.forEach(item -> dto.getSubRelatorios().add(SubRelatorioDTO.builder()
                        .subReportName(item.getSubReportName())
                        .filtro(item.getSqlFiltro())
                        .data(item.getData())
                        .internalData(Boolean.TRUE.equals(item.getInternalData()))
                        .build())));
        return dto;
    }

    /**
     * Splits "nome=valor" lines (any line break) into parameters; blank lines and lines without '=' are skipped,
     * and only the first '=' separates name from value.
     */
    public static List<ParametroRelatorioDTO> parseParametros(String lista) {
        List<ParametroRelatorioDTO> parametros = new ArrayList<>();
        if (StringUtils.isBlank(lista)) {
            return parametros;
        }
        for (String linha : lista.split("\\R")) {
            int separador = linha.indexOf('=');
            if (StringUtils.isBlank(linha) || separador <= 0) {
                continue;
            }
            parametros.add(new ParametroRelatorioDTO(linha.substring(0, separador).trim(), linha.substring(separador + 1)));
        }
        return parametros;
    }

    /**
     * The configured sub-report with that name (case-insensitive), or null.
     */
    public SubRelatorioDTO getSubRelatorio(String subReportName) {
        return subRelatorios.stream()
                .filter(subRelatorio -> Objects.nonNull(subRelatorio.getSubReportName()))
                .filter(subRelatorio -> subRelatorio.getSubReportName().equalsIgnoreCase(subReportName))
                .findFirst()
                .orElse(null);
    }

}
