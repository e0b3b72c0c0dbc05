/*
 * Takes report parameters as a JSON body on POST /api/report/execute and returns the bytes that
 * ReportService produces for them, with no processing of its own.
 */
package br.com.ralronex.tributos.resource.report;

import br.com.ralronex.tributos.dto.report.ReportParamsDTO;
import br.com.ralronex.tributos.service.report.ReportService;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/report")
@AllArgsConstructor
public class ReportResource {

    private final ReportService reportService;

    /**
     * Returns the raw array rather than a ResponseEntity, so the status is 200 whenever the
     * service returns. Any exception from the service propagates to Spring's error handling.
     */
    @PostMapping("/execute")
    public byte[] execute(@RequestBody ReportParamsDTO params) {
        return this.reportService.execute(params);
    }
}
