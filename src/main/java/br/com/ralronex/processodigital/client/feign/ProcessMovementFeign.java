/*
 * Declares a Feign client for process movements. It can post a new movement, record that an
 * external user viewed a process, and cancel a process, which returns the resulting movements.
 */
package br.com.ralronex.processodigital.client.feign;

import br.com.ralronex.processodigital.dto.CancelProcessDTO;
import br.com.ralronex.processodigital.dto.ProcessMovementCreateDTO;
import br.com.ralronex.processodigital.dto.ProcessMovementDTO;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@Validated
@FeignClient(
    name = "process-movement",
    url = "${eureka-host:http://localhost:8761}/processo-digital-api/api/process-movement"
)
public interface ProcessMovementFeign {

    @PostMapping
    ProcessMovementDTO createProcessMovement(@Valid @RequestBody ProcessMovementCreateDTO processMovementCreateDTO);

    /**
     * Sends no body and returns nothing; both ids travel only in the path.
     */
    @PostMapping("/{processId}/{userId}/user-external-viewed")
    void userExternalMarkViewed(@PathVariable("processId") UUID processId, @PathVariable("userId") UUID userId);

    /**
     * Returns a list because one cancel request can yield several movements.
     */
    @PostMapping("/cancel")
    List<ProcessMovementDTO> cancelProcess(@Valid @RequestBody CancelProcessDTO dto);

}
