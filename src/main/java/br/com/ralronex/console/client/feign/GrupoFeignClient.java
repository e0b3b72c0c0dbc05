/*
 * Feign client for the console API's grupos resource. It saves, edits, copies and deletes groups,
 * links and unlinks users and roles, and lists groups and users with a text filter. Each method
 * maps to one HTTP call under /api/grupos. The paged listings take a Spring Data Pageable and
 * decode into EloPage, while the per-user and per-entity listings return plain unpaged lists.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.GrupoCopyDTO;
import br.com.ralronex.console.dto.GrupoDTO;
import br.com.ralronex.console.dto.GrupoRoleDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(
        name = "console-grupos",
        url = "${ralronex.console-api:http://localhost:8888}/api/grupos",
        configuration = ConsoleAuthenticationConfiguration.class
)
public interface GrupoFeignClient {

    @PostMapping
    GrupoDTO save(@RequestBody GrupoDTO dto);

    @PutMapping("/{id}")
    GrupoDTO edit(@PathVariable("id") UUID id, @RequestBody @Valid GrupoDTO dto);

    /**
     * Here search has no defaultValue, unlike every other search parameter in this client.
     */
    @GetMapping("/tenant/{tenant}")
    EloPage<GrupoDTO> findAll(@PathVariable("tenant") String tenant,
                              @RequestParam(value = "search") String search,
                              Pageable pageable);

    @DeleteMapping("/{id}")
    void delete(@PathVariable("id") UUID id);

    @GetMapping("/{id}")
    GrupoDTO findById(@PathVariable("id") UUID id);

    /**
     * Sends a POST with no body; the group and the user travel only as path segments.
     */
    @PostMapping("/{id}/usuarios/{usuarioId}")
    void vincularUsuarioAoGrupo(@PathVariable("id") UUID grupoId,
                                @PathVariable("usuarioId") UUID usuarioId);

    /**
     * Has the same parameter shape as the next listing but targets the usuarios-disponiveis
     * sub-path; search declares an empty-string default.
     */
    @GetMapping("/{id}/usuarios-disponiveis")
    EloPage<UsuarioDTO> findAllUsuariosDisponiveisByGrupo(@PathVariable("id") UUID id,
                                                           @RequestParam(value = "search", defaultValue = "") String search,
                                                           Pageable pageable);

    @GetMapping("/{id}/usuarios")
    EloPage<UsuarioDTO> findAllUsuarioByGrupo(@PathVariable("id") UUID id,
                                               @RequestParam(value = "search", defaultValue = "") String search,
                                               Pageable pageable);

    @DeleteMapping("/{id}/usuarios/{usuarioId}")
    void removerUsuarioDoGrupo(@PathVariable("id") UUID id, @PathVariable("usuarioId") UUID usuarioId);

    /**
     * Writes the Modulo value into the path and returns the group's roles for that module as a
     * single GrupoRoleDTO.
     */
    @GetMapping("/{id}/roles/{modulo}")
    GrupoRoleDTO findRolesByGrupoAndModulo(@PathVariable("id") UUID grupoId,
                                           @PathVariable("modulo") Modulo modulo);

    /**
     * Sends the role ids as a JSON array body under the group's id.
     */
    @PostMapping("/{id}/roles")
    void addRoleAoGrupo(@PathVariable("id") UUID id,
                        @RequestBody List<UUID> rolesId);

    /**
     * Sends a DELETE with no group id in the path; the role ids travel only in the JSON body.
     */
    @DeleteMapping("/roles")
    void removeRoleDoGrupo(@RequestBody List<UUID> rolesIds);

    /**
     * The path id names the source group, the GrupoCopyDTO body holds the copy data, and the
     * resulting group comes back as a GrupoDTO.
     */
    @PostMapping("/copiar/{id}")
    GrupoDTO copiarGrupo(@PathVariable("id") UUID grupoId,
                         @RequestBody GrupoCopyDTO dto);

    @GetMapping("/usuario/{usuarioId}/entidade/{entidadeId}")
    List<GrupoDTO> findAllByUsuarioAndEntidade(@PathVariable("usuarioId") UUID usuarioId,
                                                @PathVariable("entidadeId") UUID entidadeId,
                                                @RequestParam(value = "search", defaultValue = "") String search);

    /**
     * The path puts entidade before usuario, the reverse of the preceding method, even though both
     * parameter lists share a similar shape.
     */
    @GetMapping("/disponiveis/entidade/{entidadeId}/usuario/{usuarioId}")
    List<GrupoDTO> findAllByEntidadeAndUsuarioNotIn(@PathVariable("entidadeId") UUID entidadeId,
                                                     @PathVariable("usuarioId") UUID usuarioId,
                                                     @RequestParam(value = "search", defaultValue = "") String search);
}
