/*
 * Declares a Spring Cloud OpenFeign HTTP client for a remote sector service, where every method
 * maps to a GET or POST under one base path. Responses are decoded from the response body into
 * sector and user-sector DTOs.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.client.painel.dto.SectorDTO;
import br.com.ralronex.client.painel.dto.UserSectorDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The base URL comes from the eureka-host property, or localhost:4200 when it is unset.
 */
@FeignClient(
    name = "sector",
    url = "${eureka-host:http://localhost:4200}/painel-api/api/sector"
)
public interface SectorFeignClient {
    @GetMapping("/find-all-by-user/{userId}")
    List<UserSectorDTO> findAllByUserId(@PathVariable("userId") UUID userId);

    @GetMapping("/find-all-valid-sectors")
    List<SectorDTO> findAllValidSectors();

    /**
     * An overload of the no-argument call, narrowed by an extra path segment.
     */
    @GetMapping("/find-all-valid-sectors/{entidade}")
    List<SectorDTO> findAllValidSectors(@PathVariable("entidade") final UUID entidade);

    /**
     * The whole list goes out as the ids query parameter.
     */
    @GetMapping("/by-ids")
    List<SectorDTO> findAllByIds(@RequestParam("ids") List<UUID> ids);

    @GetMapping("/{id}")
    SectorDTO findById(@PathVariable("id") final UUID id);

    /**
     * Here "in" is a fixed path segment, not a user id, and the users are passed as a query
     * parameter.
     */
    @GetMapping("/find-all-by-user/in")
    List<UserSectorDTO> findAllByUserIdIn(@RequestParam("users") List<UUID> ids);

    /**
     * The list is serialized as the request body, and no response body is read.
     */
    @PostMapping("/save-all-user-sector")
    void saveAllUserSector(@RequestBody final List<UserSectorDTO> userSectors);
}
