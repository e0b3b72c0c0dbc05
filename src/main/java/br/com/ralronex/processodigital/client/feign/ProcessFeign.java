/*
 * Declares a Feign HTTP client for the process resource of the processo-digital API. Each method
 * becomes one HTTP call to the base URL plus its mapping path, and the response body is decoded
 * into the declared return type. Create calls send a body marked for bean validation, lookups put
 * UUIDs in the path, and listing sends optional filters plus paging.
 */
package br.com.ralronex.processodigital.client.feign;

import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.processodigital.dto.ProcessCreateDTO;
import br.com.ralronex.processodigital.dto.ProcessDTO;
import br.com.ralronex.processodigital.dto.ProcessStatisticsDTO;
import br.com.ralronex.processodigital.dto.ProcessUserDTO;
import br.com.ralronex.processodigital.dto.ProcessoDigitalCreateDTO;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@FeignClient(
        name = "process",
        url = "${eureka-host:http://localhost:8761}/processo-digital-api/api/process")
public interface ProcessFeign {

    @PostMapping
    ProcessDTO createProcess(@RequestBody @Valid ProcessCreateDTO processCreateDTO);

    /**
     * Unlike createProcess, this returns only the new process id, not a full DTO.
     */
    @PostMapping("/workflow")
    UUID createProcessWorkflow(@Valid @RequestBody ProcessoDigitalCreateDTO processoDigitalCreateDTO);

    /**
     * A null search or fields value leaves that query parameter out of the request.
     */
    @GetMapping
    EloPage<ProcessDTO> findAllBy(
            @RequestParam(name = "search", required = false) String search,
            @RequestParam(name = "fields", required = false) String fields,
            Pageable pageable
    );

    /**
     * Both UUIDs share one type, so swapping the arguments still compiles but queries the wrong
     * path.
     */
    @GetMapping("/{id}/user/{userId}")
    ProcessDTO findByIdAndUserId(@PathVariable("id") UUID id, @PathVariable("userId") UUID userId);

    @GetMapping("/{id}/users-external")
    List<ProcessUserDTO> findUsersExternalByProcessId(@PathVariable("id") UUID id);

    @GetMapping("/{id}/statistics")
    ProcessStatisticsDTO getProcessStatistics(@PathVariable("id") UUID processId);
}
