package br.com.ralronex.reportexecutor.client;

import br.com.ralronex.oxy.reportexecutor.dto.ReportExecutorDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Client of the report executor API: renders a report definition with its parameters and returns the file.
 */
@FeignClient(name = "report-executor-api", url = "${eureka-host:http://localhost:4200}/report-executor-api/api/report-executor")
public interface ReportExecutorFeignClient {

    @PostMapping("/execute")
    byte[] execute(@RequestBody ReportExecutorDTO reportExecutor);
}
