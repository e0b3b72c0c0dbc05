/*
 * Reads tax movements through three endpoints that share MovimentacaoTributoParams: a paged list
 * of movements, a paged summary, and a total for that summary. The params object is bound from
 * query parameters and checked with @Valid, so the same filter drives the pages and the total. A
 * fourth endpoint lists every ClassificacaoReceita straight from the repository.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ClassificacaoReceitaResponseDTO;
import br.com.ralronex.tributos.dto.MovimentacaoTributoDTO;
import br.com.ralronex.tributos.dto.ResumoMovimentacaoTributoDTO;
import br.com.ralronex.tributos.dto.TotalResumoMovimentacaoTributoDTO;
import br.com.ralronex.tributos.params.MovimentacaoTributoParams;
import br.com.ralronex.tributos.repository.ClassificacaoReceitaRepository;
import br.com.ralronex.tributos.service.MovimentacaoTributoService;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/movimentacao-tributo")
@AllArgsConstructor
public class MovimentacaoTributoResource {

    private final MovimentacaoTributoService movimentacaoTributoService;
    /**
     * Used only by getClassificacoes, with no service layer in between.
     */
    private final ClassificacaoReceitaRepository classificacaoReceitaRepository;

    /**
     * A validation failure on the bound params stops the request before the service runs. Pageable
     * is built from the page, size and sort parameters.
     */
    @GetMapping
    public ResponseEntity<Page<MovimentacaoTributoDTO>> findMovimentacoes(@Valid MovimentacaoTributoParams params, Pageable pageable) {
        return ResponseEntity.ok(movimentacaoTributoService.findMovimentacoes(params, pageable));
    }

    /**
     * Loads every row with findAll and keeps only id and descricao for each. The list is not
     * paged, so its size grows with the repository contents.
     */
    @GetMapping("/classificacoes")
    public ResponseEntity<List<ClassificacaoReceitaResponseDTO>> getClassificacoes() {
        return ResponseEntity.ok(
            classificacaoReceitaRepository.findAll()
                .stream()
                .map(receita -> new ClassificacaoReceitaResponseDTO(receita.getId(), receita.getDescricao()))
                .collect(Collectors.toList())
        );
    }

    /**
     * Uses the same filter and paging as findMovimentacoes but returns
     * ResumoMovimentacaoTributoDTO rows from getResumos.
     */
    @GetMapping("/resumo")
    public ResponseEntity<Page<ResumoMovimentacaoTributoDTO>> getResumo(@Valid MovimentacaoTributoParams params, Pageable pageable) {
        return ResponseEntity.ok(movimentacaoTributoService.getResumos(params, pageable));
    }

    /**
     * Takes no Pageable, so the total covers the whole filtered set and is not limited to one page
     * of /resumo.
     */
    @GetMapping("/total-resumo")
    public ResponseEntity<TotalResumoMovimentacaoTributoDTO> getTotalResumo(@Valid MovimentacaoTributoParams params) {
        return ResponseEntity.ok(movimentacaoTributoService.getTotalResumo(params));
    }
}
