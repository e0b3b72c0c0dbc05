/*
 * Declares a Feign client that pages through process subjects via the without-context listing
 * endpoint.
 */
package br.com.ralronex.processodigital.client.feign;

import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.processodigital.dto.ProcessSubjectDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Its name, process-subject, sets it apart from the other clients that share the same eureka-host
 * base URL.
 */
@Validated
@FeignClient(
    name = "process-subject",
    url = "${eureka-host:http://localhost:8761}/processo-digital-api/api/process-subject")
public interface ProcessSubjectFeign {

    /**
     * Calls the /without-context subpath rather than the resource root; null search or fields are
     * omitted from the query.
     */
    @GetMapping("/without-context")
    EloPage<ProcessSubjectDTO> findAllBy(
        @RequestParam(name = "search", required = false) String search,
        @RequestParam(name = "fields", required = false) String fields,
        Pageable pageable
    );

}
