/*
 * Declares an HTTP client for report progress records in the same repository service: one POST
 * stores a progress DTO, and two GETs read records back by tenant or by id.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.oxy.repository.dto.ReportProgressDTO;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name =  "report-progress-api", url = "${eureka-host:http://localhost:4200}/repository-api/api/report-progress")
public interface ReportProgressClient {

    @PostMapping
    ReportProgressDTO save(@RequestBody @Valid ReportProgressDTO relatorio);

    /**
     * Despite the method name, the request sends only the tenant, as a path segment.
     */
    @GetMapping("/by-tenant/{tenant}")
    List<ReportProgressDTO> findAllByUserIdAndModulo(@PathVariable("tenant") String tenant);

    @GetMapping("/{id}")
    ReportProgressDTO findById(@PathVariable("id") UUID id);
}
