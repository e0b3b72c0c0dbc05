/*
 * Bundles the settings for running an internal report: which report, the rendering engine, the
 * output format, and parameter and filter values held in String-keyed maps.
 */
package br.com.ralronex.tributos.dto.report;

import br.com.ralronex.oxy.reportexecutor.dto.ReportFormatType;
import br.com.ralronex.oxy.repository.dto.FiltroDTO;
import br.com.ralronex.oxy.repository.dto.ParamValueDTO;
import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;
import br.com.ralronex.tributos.enums.report.TipoRelatorioInterno;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportParamsDTO {

    private TipoRelatorioInterno tipoRelatorio;

    /**
     * The Crystal engine and PDF format defaults apply only when built with the no-argument
     * constructor.
     */
    private ReportEngineType engineType = ReportEngineType.CRYSTAL;

    private ReportFormatType formatType = ReportFormatType.PDF;

    /**
     * Putting a value under an existing key replaces the earlier value.
     */
    private Map<String, ParamValueDTO> paramsValues = new HashMap<>();

    private Map<String, FiltroDTO> filtrosValues = new HashMap<>();
}
