/*
 * Exposes property assessment records under /api/cadastro-imobiliario-avaliacao, keeping the
 * generic endpoints inherited from CrudResource. It adds an RSQL-filtered page converted to DTOs
 * and an automatic assessment generated for a given general registry id. Lombok's
 * @AllArgsConstructor generates the constructor that injects the service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioAvaliacaoDTO;
import br.com.ralronex.tributos.service.CadastroImobiliarioAvaliacaoService;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-imobiliario-avaliacao")
@AllArgsConstructor
public class CadastroImobiliarioAvaliacaoResource extends CrudResource<CadastroImobiliarioAvaliacao, Long> {

    private final CadastroImobiliarioAvaliacaoService avaliacaoService;

    @GetMapping("/dto")
    public ResponseEntity<Page<CadastroImobiliarioAvaliacaoDTO>> findDtoByRsql(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable
    ) {
        // A null search goes straight to findByRsql. Page.map converts each entity while keeping
        // the total count and paging metadata.
        var result = avaliacaoService.findByRsql(search, pageable)
                .map(CadastroImobiliarioAvaliacaoDTO::from);

        return ResponseEntity.ok(result);
    }

    @PostMapping("/calcular-automatico/{cadastroGeralId}")
    public ResponseEntity<CadastroImobiliarioAvaliacao> calcularAutomatico(@PathVariable Long cadastroGeralId) {
        // Responds 201 Created with the assessment the service generated from the given registry
        // id.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(avaliacaoService.gerarAvaliacaoAutomatica(cadastroGeralId));
    }
}
