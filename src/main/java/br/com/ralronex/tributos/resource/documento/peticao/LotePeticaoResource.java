/*
 * Serves petition batches at /api/lotes-peticao and adds five endpoints to the inherited CRUD
 * ones: simulate a batch, list its items, generate its petitions, print it and fetch a file URL.
 * Every handler is a thin pass-through. Petition generation goes to GeraPeticaoService and the
 * rest goes to LotePeticaoService. The print endpoint alone consults TarefaAssincronaService, and
 * it refuses to print a batch while a print task for that batch is still running.
 */
package br.com.ralronex.tributos.resource.documento.peticao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.LotePeticaoIdDTO;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.documento.peticao.GeraPeticaoService;
import br.com.ralronex.tributos.service.documento.peticao.LotePeticaoService;

import java.util.concurrent.Callable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api/lotes-peticao")
@RestController
public class LotePeticaoResource extends CrudResource<LotePeticao, Long> {

    private final LotePeticaoService lotePeticaoService;
    private final GeraPeticaoService geraPeticaoService;
    private final TarefaAssincronaService tarefaAssincronaService;

    /**
     * Constructor injection: Spring supplies all three services when it builds the controller.
     */
    public LotePeticaoResource(LotePeticaoService lotePeticaoService, GeraPeticaoService geraPeticaoService, TarefaAssincronaService tarefaAssincronaService) {
        this.lotePeticaoService = lotePeticaoService;
        this.geraPeticaoService = geraPeticaoService;
        this.tarefaAssincronaService = tarefaAssincronaService;
    }

    /**
     * Both generation endpoints answer with only the batch id, converted by LotePeticaoIdDTO.from,
     * instead of the whole entity.
     */
    @PostMapping("/gerar-simulacao")
    public ResponseEntity<LotePeticaoIdDTO> gerarSimulacao(@RequestBody GeracaoLotePeticaoDTO geracaoLotePeticaoDTO) {
        return ResponseEntity.ok(LotePeticaoIdDTO.from(lotePeticaoService.gerarSimulacao(geracaoLotePeticaoDTO)));
    }

    /**
     * A missing search parameter arrives as an empty string, not null. Spring builds pageable from
     * the page, size and sort request parameters.
     */
    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<LotePeticaoItem>> findItens(
            @PathVariable("id") Long id,
            @RequestParam(required = false, defaultValue = "") String search,
            Pageable pageable
    ) {
        return ResponseEntity.ok(lotePeticaoService.searchItens(id, search, pageable));
    }

    /**
     * Unlike the simulation, which is built from the request body, generation works on an existing
     * batch named only by the path id.
     */
    @PostMapping("/gerar-peticao/{id}")
    public ResponseEntity<LotePeticaoIdDTO> gerarPeticao(@PathVariable("id") Long id) {
        return ResponseEntity.ok(LotePeticaoIdDTO.from(geraPeticaoService.gerarPeticoesLote(id)));
    }

    /**
     * Returning a Callable makes Spring MVC run the body asynchronously and frees the request
     * thread. totalPeticoes is required, so a request without it is rejected before the Callable
     * exists. sort is bound from the sort parameters.
     */
    @GetMapping("/{id}/imprimirPeticaoLote")
    public Callable<Void> printPeticaoLote(
            @PathVariable Long id,
            @RequestParam(required = false, defaultValue = "") String search,
            @RequestParam("totalPeticoes") Integer totalPeticoes,
            Sort sort) {
        return () -> {
            // The lookup runs when the Callable executes and is keyed by task type plus
            // ID_LOTE_PETICAO. For example, batch 42 matches a running IMPRESSAO_PETICAO_LOTE task
            // whose ID_LOTE_PETICAO is "42".
            var tarefaEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.IMPRESSAO_PETICAO_LOTE,
                    "ID_LOTE_PETICAO", id.toString());
            // Boolean.TRUE.equals treats a null answer like false, so only an explicit true blocks
            // printing.
            if (Boolean.TRUE.equals(tarefaEmExecucao)) {
                throw new EloValidationException("Já existe uma tarefa com o parâmetro informado em execução");
            }
            lotePeticaoService.printPeticaoLoteAgrupado(id, search, sort, totalPeticoes);
            // null is the only value a Callable<Void> can return, so the response has no body.
            return null;
        };
    }

    /**
     * idArquivo stays a String and is passed through unchanged. The body is the URL string the
     * service returns.
     */
    @GetMapping("/{idArquivo}/download")
    public ResponseEntity<String> downloadLoteCDAAgrupado(@PathVariable String idArquivo) {
        return ResponseEntity.ok(lotePeticaoService.getUrlArquivoLotePeticao(idArquivo));
    }
}
