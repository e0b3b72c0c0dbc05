/*
 * handle tells whether a report id is served; loadData builds its dataset and parameters.
 */
package br.com.ralronex.core.common.service.reports;

import br.com.ralronex.core.common.dto.reports.ReportParams;

import java.util.Map;

public interface ReportsHandler<T> {

  boolean handle(String reportId);

  ReportParams<T> loadData(String reportId, Map<String, String> params);
}
