/*
 * REST endpoints under /api/pagamento-lotes for payment batches, each identified by the triple
 * entidade, exercicio and lote. Most handlers bind the request and pass it to one injected
 * collaborator. PagamentoLoteService handles queries, reopening, closing, removal and
 * accounting-date changes. The Spring Batch job starters run settlement (baixar) and discount
 * jobs, IntegracaoPixPagoContext handles PIX imports and payment requests, and
 * BaixaAutomaticaDetalheService counts inconsistencies. The class holds no mutable state, and
 * verificarLote runs its guards in a fixed order so a busy batch is refused before any processing
 * starts.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoResultDTO;
import br.com.ralronex.tributos.dto.pagamento.BloquetoCalculoCarneDTO;
import br.com.ralronex.tributos.dto.pagamento.ConsistenciaBaixaFiltroDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoArquivoRetornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteConcederDescontoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDatasContabeisDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO;
import br.com.ralronex.tributos.dto.pagamento.QuantidadeInconsistenciaLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.VerificarExistenciaJobService;
import br.com.ralronex.tributos.service.batch.BaixaAutomaticaJobStarter;
import br.com.ralronex.tributos.service.batch.DescontoBaixaAutomaticaJobStarter;
import br.com.ralronex.tributos.service.exception.UserNotFoundException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoContext;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletResponse;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/pagamento-lotes")
public class PagamentoLoteResource extends CrudResource<PagamentoLote, PagamentoLoteId> {

    private final ProcessaPagamentoLoteService processaPagamentoLoteService;
    private final PagamentoLoteService pagamentoLoteService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final BaixaAutomaticaJobStarter baixaAutomaticaJobStarter;
    private final IntegracaoPixPagoContext integracaoPixPagoContext;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final VerificarExistenciaJobService verificarExistenciaJobService;
    private final DescontoBaixaAutomaticaJobStarter descontoBaixaAutomaticaJobStarter;

    /**
     * Spring injects the eight collaborators here, and the final fields keep them fixed for the
     * life of the controller.
     */
    public PagamentoLoteResource(ProcessaPagamentoLoteService processaPagamentoLoteService, PagamentoLoteService pagamentoLoteService,
                                 BaixaAutomaticaDetalheService baixaAutomaticaDetalheService, BaixaAutomaticaJobStarter baixaAutomaticaJobStarter,
                                 IntegracaoPixPagoContext integracaoPixPagoContext, TarefaAssincronaService tarefaAssincronaService,
                                 VerificarExistenciaJobService verificarExistenciaJobService,
                                 DescontoBaixaAutomaticaJobStarter descontoBaixaAutomaticaJobStarter) {
        this.processaPagamentoLoteService = processaPagamentoLoteService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.baixaAutomaticaJobStarter = baixaAutomaticaJobStarter;
        this.integracaoPixPagoContext = integracaoPixPagoContext;
        this.tarefaAssincronaService = tarefaAssincronaService;
        this.verificarExistenciaJobService = verificarExistenciaJobService;
        this.descontoBaixaAutomaticaJobStarter = descontoBaixaAutomaticaJobStarter;
    }

    /**
     * When the search parameter is absent, null is passed to findByRsql; Page.map converts each
     * entity with PagamentoLoteDTO.of and keeps the paging metadata.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<PagamentoLoteDTO>> searchPagamentos(@RequestParam Optional<String> search,
                                                                   Pageable page) {
        return ResponseEntity.ok(getService().findByRsql(search.orElse(null), page)
            .map(PagamentoLoteDTO::of));
    }

    /**
     * Returns the inconsistency counts for one batch, with the three path segments passed to the
     * service in URL order.
     */
    @GetMapping("/baixa-automatica-lote/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<QuantidadeInconsistenciaLoteDTO> countBaixaAutomaticaByLote(@PathVariable Long entidade,
                                                                                      @PathVariable Long exercicio,
                                                                                      @PathVariable Long lote) {
        return ResponseEntity.ok(baixaAutomaticaDetalheService.countInconsistenciasLote(entidade, exercicio, lote));
    }

    @PutMapping("/reabrir-lote/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<Void> reabrirLote(@PathVariable Long entidade,
                                            @PathVariable Long exercicio,
                                            @PathVariable Long lote) {
        // Any exception from the service propagates; otherwise the handler answers 200 with an
        // empty body.
        pagamentoLoteService.reabrirLote(entidade, exercicio, lote);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/fechar-lote/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<Void> fecharLote(@PathVariable Long entidade,
                                           @PathVariable Long exercicio,
                                           @PathVariable Long lote) {
        // Any exception from the service propagates; otherwise the handler answers 200 with an
        // empty body.
        pagamentoLoteService.fecharLote(entidade, exercicio, lote);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/importar-arquivo-retorno")
    public ResponseEntity<AiseImportacaoArquivoRetornoPagamentoResultDTO> importarArquivoRetorno(ImportacaoArquivoRetornoPagamentoDTO arquivoRetorno,
                                                                                                 @RequestParam MultipartFile file) throws IOException {
        return ResponseEntity.ok(pagamentoLoteService.importarArquivoRetorno(arquivoRetorno, file.getBytes()));
    }

    /**
     * Looks up a single batch by its triple and returns it as a DTO.
     */
    @GetMapping("arquivo-pagamento-retorno/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<PagamentoLoteDTO> findPagamentoLote(@PathVariable Long entidade,
                                                              @PathVariable Long exercicio,
                                                              @PathVariable Long lote) {
        return ResponseEntity.ok(pagamentoLoteService.findPagamentoLoteDTO(entidade, exercicio, lote));
    }

    /**
     * Returning a Callable lets Spring MVC free the request thread and run the body on its async
     * executor. Exceptions thrown inside are handled as if the handler had thrown them, and a null
     * return completes the response with an empty body.
     */
    @PostMapping("/{entidade}/{exercicio}/{lote}/verificar")
    public Callable<Void> verificarLote(@PathVariable("entidade") Long entidade,
                                        @PathVariable("exercicio") Long exercicio,
                                        @PathVariable("lote") Long lote) {
        return () -> {
            // The composite id is built once and used twice: its toString form is the lookup value
            // for the running-task check, and the id itself goes to verificarLoteTarefa.
            PagamentoLoteId pagamentoLoteId = PagamentoLoteId.of(entidade, exercicio, lote);
            // existsProcessoEmExecucao returns a boxed Boolean, and Boolean.TRUE.equals treats a
            // null result as false instead of failing on unboxing.
            Boolean tarefaEmExecucao = 
                tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.VERIFICACAO_PAGAMENTO_LOTE, 
                    "ID_PAGAMENTO_LOTE", pagamentoLoteId.toString());

            if (Boolean.TRUE.equals(tarefaEmExecucao)) {
                throw new EloValidationException("Já existe uma tarefa em execução para o Lote Pagamento informado!");
            }

            // The second guard refuses the request while a BAIXA_AUTOMATICA job is in progress for
            // the same entidade, exercicio and lote, so verification never overlaps a settlement
            // of that batch.
            boolean existeJobComMesmosParametros =
                this.verificarExistenciaJobService.existeJobEmAndamento(entidade, exercicio, lote, JobType.BAIXA_AUTOMATICA.getTipo());

            if (existeJobComMesmosParametros) {
                throw new EloValidationException("Este lote já se encontra em processamento.");
            }

            // Both guards run before the user lookup, so a busy batch is reported even when no
            // user id is resolved. A missing user id then aborts with UserNotFoundException before
            // any processing.
            UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();

            if (Objects.isNull(userSecurityDTO.getUserId())) {
                throw new UserNotFoundException("Usuário logado não encontrado.");
            }

            // The resolved user is handed to verificarLoteTarefa together with the id, and
            // returning null satisfies Callable<Void>.
            processaPagamentoLoteService.verificarLoteTarefa(pagamentoLoteId, userSecurityDTO);
            return null;
        };
    }

    /**
     * The body is a JSON array of dates. The result groups integration DTOs per date in a
     * SortedMap, so iteration follows the map's key ordering rather than the order of
     * diasSelecionados.
     */
    @PostMapping("/por-data")
    public ResponseEntity<SortedMap<LocalDate, List<PagamentoLoteIntegracaoDTO>>> findPagamentoLotePorDia(@RequestBody List<LocalDate> diasSelecionados) {
        return ResponseEntity.ok(pagamentoLoteService.findPagamentoLotePorDia(diasSelecionados));
    }

    @DeleteMapping("/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<Void> removerLote(@PathVariable("entidade") Long entidade,
                                            @PathVariable("exercicio") Long exercicio,
                                            @PathVariable("lote") Long lote) {
        
        // Removal is left entirely to the service, and the handler answers 200 with an empty body
        // if no exception is thrown.
        pagamentoLoteService.removerLote(entidade, exercicio, lote);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{entidade}/{exercicio}/{lote}/baixar")
    public ResponseEntity<Void> baixarLote(@PathVariable("entidade") Long entidade,
                                           @PathVariable("exercicio") Long exercicio,
                                           @PathVariable("lote") Long lote) throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
                                                                                   JobRestartException, JobInstanceAlreadyCompleteException {
        // Answers 200 as soon as startJob returns. The four Spring Batch exceptions (invalid
        // parameters, an execution already running, a restart that is not allowed, an instance
        // already complete) propagate to the caller unchanged.
        baixaAutomaticaJobStarter.startJob(entidade, exercicio, lote);

        return ResponseEntity.ok().build();
    }

    @PostMapping("/importar-pix")
    public ResponseEntity<ImportacaoPixPagoResultadoDTO> importarPagamentosPix(@RequestBody ImportacaoPixPagoDTO dto) {
        // The same ImportacaoPixPagoDTO body feeds all three PIX endpoints: importar yields one
        // result, solicitarPagamento a payment request, and importarSolicitacaoPagamento a list of
        // results.
        return ResponseEntity.ok(integracaoPixPagoContext.importar(dto));
    }

    @PostMapping("/solicitar-pagamento")
    public ResponseEntity<SolicitacaoPagamentoDTO> solicitarPagamento(@RequestBody ImportacaoPixPagoDTO dto) {
        return ResponseEntity.ok(integracaoPixPagoContext.solicitarPagamento(dto));
    }

    @PostMapping("/importar-solicitacao-pagamento")
    public ResponseEntity<List<ImportacaoPixPagoResultadoDTO>> importarSolicitacaoPagamento(@RequestBody ImportacaoPixPagoDTO dto) {
        return ResponseEntity.ok(integracaoPixPagoContext.importarSolicitacaoPagamento(dto));
    }

    /**
     * Writes straight to the servlet response instead of returning a ResponseEntity; the filter
     * DTO supplies entidade, exercicio, lote and the report filter.
     */
    @PostMapping("imprimir-consistencia-baixa")
    public void imprimirConsistenciaArquivoBaixa(@RequestBody ConsistenciaBaixaFiltroDTO consistenciaBaixaFiltroDTO, HttpServletResponse response)
        throws IOException {

        byte[] arquivo = pagamentoLoteService.imprimirConsistenciaArquivoBaixa(consistenciaBaixaFiltroDTO.getEntidade(),
            consistenciaBaixaFiltroDTO.getExercicio(), consistenciaBaixaFiltroDTO.getLote(), consistenciaBaixaFiltroDTO.getFiltro());

        // A null byte array from the service becomes HTTP 400 through ResponseStatusException,
        // before anything is written to the response.
        if (Objects.isNull(arquivo)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar o arquivo de consistência de baixa!");
        }

        // ResponseUtils.writePdfToResponse receives the bytes together with the file name
        // consistenciabaixa.pdf.
        ResponseUtils.writePdfToResponse(response, arquivo, "consistenciabaixa.pdf");
    }

    /**
     * Path variables are bound by name, so their order in the signature does not matter. The
     * optional body is a JSON object such as {"observacao": "texto"}, and only that key is read.
     */
    @PostMapping("/{entidade}/{exercicio}/{lote}/conceder-desconto")
    public ResponseEntity<Void> concederDescontoParaPagamentosPagoAMenorMaiorQueParametrizado(@PathVariable("lote") Long lote,
                                                                                              @PathVariable("exercicio") Long exercicio,
                                                                                              @PathVariable("entidade") Long entidade,
                                                                                              @RequestBody(required = false) Map<String, String> observacao) {
        // A missing body leaves observacao null. The constructor receives lote, exercicio and
        // entidade in that order, which is the reverse of the URL order.
        PagamentoLoteConcederDescontoDTO dto = new PagamentoLoteConcederDescontoDTO(lote, exercicio, entidade,
            observacao != null ? observacao.get("observacao") : null);
        // The discount job starter receives the whole DTO, and unlike baixarLote this handler
        // declares no checked job exceptions.
        this.descontoBaixaAutomaticaJobStarter.startJob(dto);

        return ResponseEntity.ok().build();
    }

    @PostMapping("/{entidade}/{exercicio}/{lote}/alterar-datas-contabeis")
    public ResponseEntity<PagamentoLoteDTO> alterarDatasContabeis(@PathVariable("entidade") Long entidade, @PathVariable("exercicio") Long exercicio,
                                                                  @PathVariable("lote") Long lote, @RequestBody PagamentoLoteDatasContabeisDTO dto) {
        // Returns the batch DTO produced by the service after the accounting dates from the body
        // are applied.
        return ResponseEntity.ok(pagamentoLoteService.alterarDatasContabeis(entidade, exercicio, lote, dto));
    }

    @PostMapping("/{entidade}/{exercicio}/{lote}/cancelar-boleto-lote-carne")
    public ResponseEntity<List<BloquetoCalculoCarneDTO>> cancelarBoletoLoteCarne(@PathVariable("entidade") Long entidade, @PathVariable("exercicio") Long exercicio,
                                                                                 @PathVariable("lote") Long lote) {
        // Returns the boleto DTOs the service reports for the carnê cancellation of this batch.
        return ResponseEntity.ok(pagamentoLoteService.cancelarBoletosLoteCarne(entidade, exercicio, lote));
    }
}
