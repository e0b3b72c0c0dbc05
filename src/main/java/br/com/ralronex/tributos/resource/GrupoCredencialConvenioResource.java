/*
 * Lists the GrupoCredencialConvenio groups of one bank as DTOs. The controller has no injected
 * dependencies and reads the groups through a static method on the domain class.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.GrupoCredencialConvenio;
import br.com.ralronex.tributos.dto.GrupoCredencialConvenioDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/grupos-credenciais-convenio")
public class GrupoCredencialConvenioResource {

    @GetMapping("/{idBanco}")
    public ResponseEntity<List<GrupoCredencialConvenioDTO>> findByBanco(@PathVariable Long idBanco) {
        // gruposDoBanco is called statically on the domain type, so no service or repository is
        // involved. Each group is mapped with GrupoCredencialConvenioDTO.from into a new list.
        return ResponseEntity.ok(GrupoCredencialConvenio.gruposDoBanco(idBanco)
                .stream()
                .map(GrupoCredencialConvenioDTO::from)
                .collect(Collectors.toList()));
    }
}
