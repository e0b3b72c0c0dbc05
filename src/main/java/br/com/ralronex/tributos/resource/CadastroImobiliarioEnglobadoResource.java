/*
 * Exposes endpoints under /api/cadastro-imobiliario-englobamento to look up, create and delete
 * englobamento records and to list or check which property records can take part in one. Each
 * handler forwards to CadastroImobiliarioEnglobadoService. The class does not extend CrudResource,
 * so only the handlers declared here are mapped. Lombok's @AllArgsConstructor supplies the
 * constructor injection.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioEnglobadoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioEnglobadoPostDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioRowDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.EnglobamentoItbiDTO;
import br.com.ralronex.tributos.service.CadastroImobiliarioEnglobadoService;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-imobiliario-englobamento")
@AllArgsConstructor
public class CadastroImobiliarioEnglobadoResource {

    private final CadastroImobiliarioEnglobadoService cadastroImobiliarioEnglobadoService;

    @GetMapping("/por-cadastro-origem/{id}")
    public ResponseEntity<CadastroImobiliarioEnglobadoDTO> findEnglobamentoByCadastroOrigem(@PathVariable Long id){
        return ResponseEntity.ok(cadastroImobiliarioEnglobadoService.findByCadastroOrigem(id));
    }

    @GetMapping("/por-cadastro-geral/{cadastroGeral}")
    public ResponseEntity<EnglobamentoItbiDTO> resolverEnglobamentoPorCadastroGeral(@PathVariable Long cadastroGeral) {
        // An empty Optional becomes 204 No Content rather than 404, so callers must treat 204 as
        // "no englobamento" and not as an error.
        return cadastroImobiliarioEnglobadoService.resolverEnglobamentoPorCadastroGeral(cadastroGeral)
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.noContent().build());
    }

    @GetMapping("/imobiliarios-para-englobamento-por-cadastro-origem/{id}")
    public ResponseEntity<List<CadastroImobiliarioRowDTO>> findImobiliariosAptosParaEnglobamentoByImobiliarioOrigem(@PathVariable Long id){
        // Returns the property records that the service considers eligible to be combined with the
        // given origin record.
        return ResponseEntity.ok(cadastroImobiliarioEnglobadoService.findImobiliariosAptosParaEnglobamentoByImobiliarioOrigem(id));
    }

    @PostMapping
    public ResponseEntity<CadastroImobiliarioEnglobadoDTO> save(@RequestBody @Valid CadastroImobiliarioEnglobadoPostDTO dto) {
        return ResponseEntity.ok(cadastroImobiliarioEnglobadoService.create(dto));
    }

    @DeleteMapping("/{idEnglobamento}")
    public ResponseEntity<Void> delete(@PathVariable Long idEnglobamento) {
        // Answers 200 with an empty body once the service's delete returns without throwing.
        cadastroImobiliarioEnglobadoService.delete(idEnglobamento);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/cadastro-ja-englobado/{idCadastro}")
    public ResponseEntity<Void> validaSeCadastroJaEstaEnglobado(@PathVariable Long idCadastro) {
        // A check with no payload: 200 means the service returned normally, and the outcome of the
        // check reaches the client only as an exception raised by the service.
        cadastroImobiliarioEnglobadoService.validaSeCadastroJaEstaEnglobadoByIdCadastro(idCadastro);
        return ResponseEntity.ok().build();
    }

}
