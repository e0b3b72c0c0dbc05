/*
 * REST endpoints under /api/alteracao-vencimentos for changing debt due dates. Both handlers take
 * the same FiltroAlteracaoVencimentosDTO and pass it to AlteracaoVencimentosService: one lists the
 * matching debts page by page, and the other applies the new due dates.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.AlteracaoVencimentosDTO;
import br.com.ralronex.tributos.dto.FiltroAlteracaoVencimentosDTO;
import br.com.ralronex.tributos.service.AlteracaoVencimentosService;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/alteracao-vencimentos")
public class AlteracaoVencimentosResource {

    private final AlteracaoVencimentosService alteracaoVencimentosService;

    public AlteracaoVencimentosResource(AlteracaoVencimentosService alteracaoVencimentosService) {
        this.alteracaoVencimentosService = alteracaoVencimentosService;
    }

    @PostMapping("/search")
    public ResponseEntity<Page<AlteracaoVencimentosDTO>> findAllDebitosParaAlteracaoVencimentos(@RequestBody @Valid FiltroAlteracaoVencimentosDTO filtro,
            Pageable page) {
        return ResponseEntity.ok(alteracaoVencimentosService.searchVencimentosDTO(filtro, page));
    }

    @PutMapping
    public ResponseEntity<Void> update(@RequestBody FiltroAlteracaoVencimentosDTO filtroAlteracaoVencimentosDTO) {
        alteracaoVencimentosService.updateVencimentos(filtroAlteracaoVencimentosDTO);
        return ResponseEntity.ok().build();
    }

}
