/*
 * Queries and updates sectors and user-sector links in the painel API, defaulting to
 * localhost:4200. Lookups go by user, entity, visibility or id, and one call saves a batch of
 * user-sector links.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.client.painel.dto.SectorDTO;
import br.com.ralronex.client.painel.dto.UserSectorDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "sector",
	url = "${eureka-host:http://localhost:4200}/painel-api/api/sector")
public interface SectorFeignClient {

	@GetMapping("/find-all-by-user/{userId}")
	List<UserSectorDTO> findAllByUserId(@PathVariable("userId") final UUID userId);

	/**
	 * This no-argument overload uses the plain path, while the two overloads below share the
	 * /query path and differ only in which optional filters they send.
	 */
	@GetMapping("/find-all-valid-sectors")
	List<SectorDTO> findAllValidSectors();

	@GetMapping("/query/find-all-valid-sectors")
	List<SectorDTO> findAllValidSectors(@RequestParam(value = "entidade", required = false) final UUID entidade,
	                                    @RequestParam(value = "processoDigitalVisible", required = false) final Boolean processoDigitalVisible);

	@GetMapping("/query/find-all-valid-sectors")
	List<SectorDTO> findAllValidSectors(@RequestParam(value = "entidade", required = false) final UUID entidade);

	/**
	 * The entity id goes in the path, while search and paging go in the query; search is declared
	 * with an empty-string default.
	 */
	@GetMapping("/find-all-valid-sectors/{idEntidade}/paged")
	EloPage<SectorDTO> findAllValidSectorsByEntidade(@PathVariable(name = "idEntidade") final UUID idEntidade,
													 @RequestParam(value = "search", required = false, defaultValue = "") final String search,
													 Pageable pageable);

	@GetMapping("/find-all-visible-sectors")
	List<SectorDTO> findAllVisibleSectors();

	/**
	 * Each id becomes a repeated ids query parameter, so a long list makes a long URL.
	 */
	@GetMapping("/by-ids")
	List<SectorDTO> findAllByIds(@RequestParam("ids") final List<UUID> ids);

	@GetMapping("/{id}")
	SectorDTO findById(@PathVariable("id") final UUID id);

	/**
	 * Batch form of findAllByUserId, with the ids sent as repeated users parameters.
	 */
	@GetMapping("/find-all-by-user/in")
	List<UserSectorDTO> findAllByUserIdIn(@RequestParam("users") final List<UUID> users);

	@PostMapping("/save-all-user-sector")
	void saveAllUserSector(@RequestBody final List<UserSectorDTO> userSectors);

	/**
	 * includeSectorEntidadeNull is a primitive boolean, so it is always sent, as either true or
	 * false.
	 */
	@GetMapping("/find-user-sectors-by-entidade-and-processo-digital-visible/{userId}/{entidade}")
	List<UserSectorDTO> findUserSectorsByEntidadeAndProcessoDigitalVisible(@PathVariable("userId") final UUID userId,
			@PathVariable("entidade") final UUID entidade,
			@RequestParam(value = "includeSectorEntidadeNull", required = false, defaultValue = "true") final boolean includeSectorEntidadeNull);

}
