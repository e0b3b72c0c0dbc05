package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A report print request: which report (módulo, tipo, número), the main SQL filter, the report parameters and
 * screen variables (each a list of "nome=valor" lines) and the sub-reports with their own filter or data.
 */
@Data
@NoArgsConstructor
public class ImprimirRelatorioDTO {

    private static final String PARAM_FORMAT = "%s=%s%n";

    private String modulo;

    private TipoRelatorio tipoRelatorio;

    private Integer relatorio;

    private Long sequenciaTipoEmissao;

    private String filtro;

    /**
     * Report parameters, one "nome=valor" line each.
     */
    private String listParametros;

    /**
     * Screen variables substituted into the report SQL, one "nome=valor" line each.
     */
    private String listVariaveisAmbienteTela;

    private SubReportDTO subReports;

    /**
     * Appends one "nome=valor" line to the report parameters; a null value is sent empty.
     */
    public void addParametro(String nome, String valor) {
        this.listParametros = Objects.toString(this.listParametros, "")
                + String.format(PARAM_FORMAT, nome, Objects.toString(valor, ""));
    }

    /**
     * Appends one "nome=valor" line to the screen variables; a null value is sent empty.
     */
    public void addVariavelAmbiente(String nome, String valor) {
        this.listVariaveisAmbienteTela = Objects.toString(this.listVariaveisAmbienteTela, "")
                + String.format(PARAM_FORMAT, nome, Objects.toString(valor, ""));
    }

    /**
     * Adds (or replaces) a sub-report that runs its stored SQL with the given filter.
     */
    public void addSubReportSql(String subReportName, String sqlFiltro) {
        addSubReport(new SubReportItemDTO(subReportName, sqlFiltro));
    }

    /**
     * Adds (or replaces) a sub-report whose rows are the given data instead of SQL.
     */
    public void addSubReportWithData(String subReportName, String data) {
        SubReportItemDTO item = new SubReportItemDTO(subReportName, null);
        item.setData(data);
        item.setInternalData(Boolean.TRUE);
        addSubReport(item);
    }

    private void addSubReport(SubReportItemDTO item) {
        if (Objects.isNull(this.subReports)) {
            this.subReports = new SubReportDTO();
        }
        this.subReports.getItems().remove(item);
        this.subReports.getItems().add(item);
    }

}
