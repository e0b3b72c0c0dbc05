/*
 * Adds three operations backed by MotivoDeducaoService to the generic MotivoDeducao CRUD
 * endpoints. The first is a paged autocomplete filtered by exercicio, entidade and description
 * text. The second is a check run for a motivo id before editing. The third is a lookup by
 * description and a list of TCE operation types. Each handler only forwards its inputs and wraps
 * the result.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.MotivoDeducaoDTO;
import br.com.ralronex.tributos.service.MotivoDeducaoService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/motivos-deducao")
public class MotivoDeducaoResource extends CrudResource<MotivoDeducao, Long> {

    private final MotivoDeducaoService motivoDeducaoService;

    public MotivoDeducaoResource(MotivoDeducaoService motivoDeducaoService) {
        this.motivoDeducaoService = motivoDeducaoService;
    }

    /**
     * All three request parameters are required, so leaving any of them out gives a 400 before the
     * service runs. Page, size and sort come from the standard Pageable query parameters.
     */
    @GetMapping("/autocomplete-simplificado")
    public ResponseEntity<Page<MotivoDeducaoDTO>> findByEntidadeExercicioAndDescricao(
            @RequestParam Long exercicio,
            @RequestParam Long entidade,
            @RequestParam String descricao,
            Pageable pageable
    ) {
        return ResponseEntity.ok().body(motivoDeducaoService.findByEntidadeExercicioAndDescricao(exercicio, entidade, descricao, pageable));
    }

    /**
     * Answers an empty 200 when validaMotivoMovimentacao returns normally. A rejection can only
     * reach the client as an exception from that call.
     */
    @PostMapping("/{id}/valida-edicao")
    public ResponseEntity<Void> validaMotivoMovimentacao(@PathVariable("id") Long motivoId) {
        motivoDeducaoService.validaMotivoMovimentacao(motivoId);
        return ResponseEntity.ok().build();
    }

    /**
     * search defaults to an empty string, so a call with only tipoTce passes "" as the
     * description. tipoTce is required and binds repeated or comma-separated values into the list,
     * for example tipoTce=1,2 gives [1, 2].
     */
    @GetMapping("/por-tipo-operacao-tce")
    public ResponseEntity<List<MotivoDeducao>> findByTipoOperacaoTCE(
            @RequestParam(value = "search", defaultValue = "") String descricao,
            @RequestParam(value = "tipoTce") List<Long> tipoOperacao
    ) {
        List<MotivoDeducao> result = motivoDeducaoService.findAllByDescricaoAndTipoOperacaoTCE(descricao, tipoOperacao);
        return ResponseEntity.ok(result);
    }

}
