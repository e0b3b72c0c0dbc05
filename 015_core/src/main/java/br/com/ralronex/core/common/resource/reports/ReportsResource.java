/*
 * Serves GET /api/reports/{reportId}. The first registered handler that accepts the id loads the
 * data. The response carries that handler's parameters and the dataset serialized to a JSON
 * string. When no handler list is present, or no handler accepts the id, the reply is 404.
 */
package br.com.ralronex.core.common.resource.reports;

import br.com.ralronex.core.common.dto.reports.ReportParams;
import br.com.ralronex.core.common.service.reports.ReportsHandler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.ToString;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/reports")
public class ReportsResource {

  /**
   * Empty when Spring finds no ReportsHandler beans, in which case every request ends in 404.
   */
  private final Optional<List<ReportsHandler>> listReportsHandler;
  private final ObjectMapper objectMapper;

  @Getter
  @ToString
  @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
  private static final class ReportParamsResult {
    private final Map<String, String> params;
    private final String jsonData;
  }

  public ReportsResource(Optional<List<ReportsHandler>> listReportsHandler, ObjectMapper objectMapper) {
    this.listReportsHandler = listReportsHandler;
    this.objectMapper = objectMapper;
  }

  @SneakyThrows
  @GetMapping("/{reportId}")
  ResponseEntity<ReportsResource.ReportParamsResult> get(@PathVariable("reportId") String reportId, @RequestParam Map<String, String> params) {

    if(this.listReportsHandler.isPresent()) {

      // Handlers are tried in list order and only the first whose handle returns true is used, so
      // that order decides between handlers accepting the same id.
      Optional<ReportsHandler> handler = this.listReportsHandler.get()
              .stream()
              .filter(h -> h.handle(reportId))
              .findFirst();
      if (handler.isPresent()) {
        ReportParams loadData = handler.get().loadData(reportId, params);
        return ResponseEntity.ok(new ReportsResource.ReportParamsResult(loadData.getParams(), objectMapper.writeValueAsString(loadData.getDataset())));
      }
    }
    return ResponseEntity.notFound().build();
  }

}
