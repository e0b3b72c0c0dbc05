/*
 * Gives read-only access to mailing addresses as EnderecoCorrespondenciaDTO. One endpoint looks up
 * by an id plus an address type. The other looks up by a person id. Both pass their inputs to
 * EnderecoCorrespondenciaService and wrap whatever it returns in a 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;
import br.com.ralronex.tributos.service.EnderecoCorrespondenciaService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/endereco-correspondencia")
public class EnderecoCorrespondenciaResource {

    private final EnderecoCorrespondenciaService enderecoCorrespondenciaService;

    /**
     * Uses an explicit constructor, so Spring injects the service without Lombok.
     */
    public EnderecoCorrespondenciaResource(EnderecoCorrespondenciaService enderecoCorrespondenciaService) {
        this.enderecoCorrespondenciaService = enderecoCorrespondenciaService;
    }

    /**
     * The tipoEndereco query parameter is required and converted to TipoEnderecoCorrespondencia.
     * For example, GET /api/endereco-correspondencia/5?tipoEndereco=X passes id 5 and type X.
     */
    @GetMapping("/{id}")
    public ResponseEntity<EnderecoCorrespondenciaDTO> findEnderecoCorrespondencia(
            @PathVariable Long id,
            @RequestParam("tipoEndereco") TipoEnderecoCorrespondencia tipoEndereco
    ) {
        return ResponseEntity.ok(enderecoCorrespondenciaService.findEnderecoCorrespondenciaByIdAndTipo(id, tipoEndereco));
    }

    /**
     * Without a path id, idPessoa is a required query parameter, and the lookup goes by person.
     */
    @GetMapping
    public ResponseEntity<EnderecoCorrespondenciaDTO> findEnderecoCorrespondenciaPessoa(@RequestParam("idPessoa") Long idPessoa) {
        return ResponseEntity.ok(enderecoCorrespondenciaService.findEnderecoCorrespondenciaPessoa(idPessoa));
    }
}
