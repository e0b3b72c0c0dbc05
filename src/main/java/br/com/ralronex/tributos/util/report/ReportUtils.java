/*
 * Builds a ReportExecutorDTO from a stored report definition and the values a caller sent. The id,
 * name, tenant, query and files come from the report, and the engine and format types come from
 * the params. The report's declared parameters and filters are merged with the caller's values,
 * matched by name.
 */
package br.com.ralronex.tributos.util.report;

import br.com.ralronex.oxy.reportexecutor.dto.ReportExecutorDTO;
import br.com.ralronex.oxy.repository.dto.FiltroDTO;
import br.com.ralronex.oxy.repository.dto.ParamValueDTO;
import br.com.ralronex.oxy.repository.dto.ReportDTO;
import br.com.ralronex.tributos.dto.report.ReportParamsDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.ObjectUtils;

@UtilityClass
public class ReportUtils {

    /**
     * Fallback caption for a parameter whose own caption is null.
     */
    private static final String CAPTION = "Caption";

    public static ReportExecutorDTO createReportExecutor(ReportDTO report, ReportParamsDTO params) {
        ReportExecutorDTO reportExecutor = new ReportExecutorDTO();
        reportExecutor.setId(report.getId());
        reportExecutor.setName(report.getName());
        reportExecutor.setTenant(report.getTenant());

        reportExecutor.setParams(getParams(report, params.getParamsValues()));
        reportExecutor.setReportQuery(report.getReportQuery());
        reportExecutor.setArquivos(report.getArquivos());
        reportExecutor.setReportEngineType(params.getEngineType());
        reportExecutor.setFormatType(params.getFormatType());
        reportExecutor.setFiltros(buildFiltros(report, params.getFiltrosValues()));
        return reportExecutor;
    }

    /**
     * Returns one ParamValueDTO per parameter declared on the report, in declaration order, and
     * ignores caller values whose names the report does not declare. For example, declared a and b
     * with paramsValues holding only a=10 gives a with value 10 and b with a null value.
     */
    private static List<ParamValueDTO> getParams(ReportDTO report, Map<String, ParamValueDTO> paramsValues) {
        if (report.getParams().isEmpty()) {
            return Collections.emptyList();
        } else {
            return report.getParams().stream()
                    .map(p -> {
                        Object value = Optional.ofNullable(paramsValues.get(p.getName()))
                                .map(ParamValueDTO::getValue)
                                .orElse(null);
                        ParamValueDTO paramValue = ParamValueDTO.of(p.getName(), p.getInputType(), value);
                        paramValue.setId(p.getId());
                        paramValue.setCaption(ObjectUtils.defaultIfNull(p.getCaption(), CAPTION));
                        return paramValue;
                    }).toList();
        }
    }

    /**
     * Writes the caller's values into the report's own FiltroDTO objects and returns that same
     * list, so the ReportDTO passed in is changed as well. A matched filter always takes the
     * supplied value, even a null one, but its operator is replaced only when one is supplied.
     * Filters with no entry keep what they had.
     */
    public static List<FiltroDTO> buildFiltros(ReportDTO report, Map<String, FiltroDTO> filtrosValues) {
        if (report.getFiltros().isEmpty()) {
            return Collections.emptyList();
        } else {
            report.getFiltros().forEach(filtro ->
                    Optional.ofNullable(filtrosValues.get(filtro.getName()))
                            .ifPresent(filtroValue -> {
                                filtro.setValue(filtroValue.getValue());
                                Optional.ofNullable(filtroValue.getOperator()).ifPresent(filtro::setOperator);
                            }));
            return report.getFiltros();
        }
    }

}
