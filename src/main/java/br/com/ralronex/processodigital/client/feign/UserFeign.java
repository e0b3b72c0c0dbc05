/*
 * Declares a Feign client for process users of the processo-digital API. It lists them with
 * optional filters and paging, or creates one from a DTO that is marked for validation.
 */
package br.com.ralronex.processodigital.client.feign;

import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.processodigital.dto.ProcessUserDTO;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@FeignClient(
        name = "user",
        url = "${eureka-host:http://localhost:8761}/processo-digital-api/api/user")
public interface UserFeign {

    /**
     * Null search or fields are left out of the query string.
     */
    @GetMapping
    EloPage<ProcessUserDTO> findAllBy(
            @RequestParam(name = "search", required = false) String search,
            @RequestParam(name = "fields", required = false) String fields,
            Pageable pageable
    );

    /**
     * The same ProcessUserDTO type serves as both request body and response.
     */
    @PostMapping
    ProcessUserDTO create(@RequestBody @Valid ProcessUserDTO processUserDTO);

}
