/*
 * Exposes the HTTP API under /api/calculo for a Calculo, on top of what ReadOnlyResource provides.
 * Each handler works in one of two ways. Some delegate straight to a service and wrap its result
 * in a 200 or 204 response. Others hand an id and options to a Spring Batch job starter and answer
 * once the starter returns, with no job output in the body. Simulation does both in order: the
 * service first creates or prepares the Calculo, then that Calculo's id and cadastro filter start
 * the simulation job.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoCadastroResumidoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoComparativoValoresDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResumoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.dto.SimulacaoCalculoDTO;
import br.com.ralronex.tributos.calculo.service.CalculoGeracaoLoteService;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoService;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoVencimentoParcelaService;
import br.com.ralronex.tributos.dto.CalculoFormaPagamentoDTO;
import br.com.ralronex.tributos.service.batch.BoletoRegistradoJobStarter;
import br.com.ralronex.tributos.service.batch.CalculoAlteracaoVencimentoParcelaJobStarter;
import br.com.ralronex.tributos.service.batch.CalculoGeracaoCarneJobStarter;
import br.com.ralronex.tributos.service.batch.CorrecaoCarneCalculoJobStarter;
import br.com.ralronex.tributos.service.batch.GeracaoDebitoCalculoJobStarter;
import br.com.ralronex.tributos.service.batch.SimulacaoCalculoJobStarter;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Validated
@RequestMapping("/api/calculo")
public class CalculoResource extends ReadOnlyResource<Calculo, Long> {

    /**
     * Serves every synchronous Calculo operation here: summaries, simulation setup, recalculation,
     * cancellation, cadastro paging, payment forms, debit constitution and value comparison.
     */
    private final CalculoService calculoService;

    private final CalculoGeracaoLoteService calculoGeracaoLoteService;

    private final CalculoLoteImpressaoService calculoLoteImpressaoService;

    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    /**
     * Each job starter launches one Spring Batch job from the values a handler passes; the launch
     * exceptions they declare are rethrown by the handlers, not caught here.
     */
    private final SimulacaoCalculoJobStarter simulacaoCalculoJobStarter;

    private final GeracaoDebitoCalculoJobStarter geracaoDebitoCalculoJobStarter;

    private final CalculoGeracaoCarneJobStarter calculoGeracaoCarneJobStarter;

    private final CalculoAlteracaoVencimentoParcelaJobStarter calculoAlteracaoVencimentoParcelaJobStarter;

    private final CorrecaoCarneCalculoJobStarter correcaoCarneCalculoJobStarter;

    private final BoletoRegistradoJobStarter boletoRegistradoJobStarter;

    /**
     * Reads and saves the installment due dates of a calculo, separately from the alteration job
     * started by alterar-vencimento.
     */
    private final CalculoVencimentoParcelaService calculoVencimentoParcelaService;

    /**
     * All eleven collaborators arrive through the constructor so the fields can stay final; Spring
     * resolves each by type.
     */
    public CalculoResource(CalculoService calculoService,
            CalculoGeracaoLoteService calculoGeracaoLoteService,
            CalculoLoteImpressaoService calculoLoteImpressaoService,
            CalculoLoteImpressaoItemService calculoLoteImpressaoItemService,
            SimulacaoCalculoJobStarter simulacaoCalculoJobStarter,
            GeracaoDebitoCalculoJobStarter geracaoDebitoCalculoJobStarter,
            CalculoGeracaoCarneJobStarter calculoGeracaoCarneJobStarter,
            CalculoAlteracaoVencimentoParcelaJobStarter calculoAlteracaoVencimentoParcelaJobStarter,
            CorrecaoCarneCalculoJobStarter correcaoCarneCalculoJobStarter,
            BoletoRegistradoJobStarter boletoRegistradoJobStarter,
            CalculoVencimentoParcelaService calculoVencimentoParcelaService) {
        this.calculoService = calculoService;
        this.calculoGeracaoLoteService = calculoGeracaoLoteService;
        this.calculoLoteImpressaoService = calculoLoteImpressaoService;
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
        this.simulacaoCalculoJobStarter = simulacaoCalculoJobStarter;
        this.geracaoDebitoCalculoJobStarter = geracaoDebitoCalculoJobStarter;
        this.calculoGeracaoCarneJobStarter = calculoGeracaoCarneJobStarter;
        this.calculoAlteracaoVencimentoParcelaJobStarter = calculoAlteracaoVencimentoParcelaJobStarter;
        this.correcaoCarneCalculoJobStarter = correcaoCarneCalculoJobStarter;
        this.boletoRegistradoJobStarter = boletoRegistradoJobStarter;
        this.calculoVencimentoParcelaService = calculoVencimentoParcelaService;
    }

    /**
     * Returns the summary DTO for the id with the totals already filled in by the service.
     */
    @GetMapping("/{id}/resumo")
    public ResponseEntity<CalculoResumoDTO> findDto(@PathVariable("id") Long id) {
        return ResponseEntity.ok(calculoService.findCalculoByIdWithTotais(id));
    }

    /**
     * Creates the simulation from the validated body and only then starts the job, because the job
     * needs the Calculo's id. Example: if the service saves it as id 15, the job starts for 15
     * with the filter built from that Calculo, and the client receives 15 for use with the /{id}
     * endpoints.
     */
    @PostMapping
    public ResponseEntity<Long> createSimulacao(@RequestBody @Valid SimulacaoCalculoDTO simulacaoCalculoDTO)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
            JobInstanceAlreadyCompleteException {
        Calculo calculo = calculoService.createSimulacao(simulacaoCalculoDTO);
        this.simulacaoCalculoJobStarter.startJob(calculo.getId(), calculo.buildFilterCadastros());
        return ResponseEntity.ok(calculo.getId());
    }

    /**
     * The service prepares the existing Calculo first, and the job is started from the Calculo it
     * returns, so the cadastro filter is rebuilt from the prepared state rather than from the
     * request.
     */
    @PutMapping("/{id}/simular-novamente")
    public ResponseEntity<Void> simularNovamente(@PathVariable("id") Long id)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
            JobInstanceAlreadyCompleteException {
        Calculo calculo = calculoService.prepareSimularNovamente(id);
        this.simulacaoCalculoJobStarter.startJob(calculo.getId(), calculo.buildFilterCadastros());
        return ResponseEntity.ok().build();
    }

    /**
     * Recalculates a single cadastro of the Calculo synchronously and returns it in the condensed
     * DTO form.
     */
    @PutMapping("/{id}/recalcular/{idCalculoCadastro}")
    public ResponseEntity<CalculoCadastroResumidoDTO> recalcularCadastros(@PathVariable("id") Long id,
            @PathVariable("idCalculoCadastro") Long idCalculoCadastro) {
        return ResponseEntity.ok(CalculoCadastroResumidoDTO.from(calculoService.recalcularCadastro(id, idCalculoCadastro)));
    }

    /**
     * Each recalculated cadastro is mapped to the condensed DTO; if the service returns none, the
     * body is an empty JSON array.
     */
    @PutMapping("/{id}/recalculo-cadastros-inconsistentes")
    public ResponseEntity<List<CalculoCadastroResumidoDTO>> recalcularAllCadastrosInconsistentes(@PathVariable("id") Long id) {
        return ResponseEntity.ok(calculoService.recalcularAllCadastrosInconsistentes(id)
                .stream()
                .map(CalculoCadastroResumidoDTO::from)
                .collect(Collectors.toList()));
    }

    /**
     * Builds the summary with CalculoResumoDTO.of from the Calculo the service returns after
     * cancelling.
     */
    @PutMapping("/{id}/cancelar")
    public ResponseEntity<CalculoResumoDTO> cancelarSimulacao(@PathVariable("id") Long id) {
        return ResponseEntity.ok(CalculoResumoDTO.of(calculoService.cancelarSimulacao(id)));
    }

    /**
     * Only launches the debit generation job and answers an empty 200; the outcome is read later,
     * for example from /{id}/resumo.
     */
    @PostMapping("/{id}/gerar-debito")
    public ResponseEntity<CalculoResumoDTO> gerarDebito(@PathVariable("id") Long id)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
            JobInstanceAlreadyCompleteException {
        this.geracaoDebitoCalculoJobStarter.startJob(id);
        return ResponseEntity.ok().build();
    }

    /**
     * search is optional and passed through as given, while inconsistentes defaults to false, so
     * an omitted flag reaches the service as false, not null. Pageable is bound from page, size
     * and sort; for example, ?page=1&size=20 asks for items 21 to 40.
     */
    @GetMapping("/{id}/cadastros")
    public ResponseEntity<Page<CalculoCadastroResumidoDTO>> findCadastrosWithPagination(
            @PathVariable Long id,
            @RequestParam(value = "search", required = false) String search,
            @RequestParam(value = "inconsistentes", required = false, defaultValue = "false") Boolean somenteInconsistentes,
            Pageable pageable) {
        return ResponseEntity.ok(calculoService.findCadastrosWithPagination(id, search, somenteInconsistentes, pageable));
    }

    /**
     * Pages the generation lots of this Calculo, with an optional search string.
     */
    @GetMapping("/{id}/lote-geracao")
    public ResponseEntity<Page<CalculoGeracaoLoteDTO>> findLotesGeracaoByCalculoId(@PathVariable Long id,
            @RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(calculoGeracaoLoteService.findByCalculoId(id, search, pageable));
    }

    /**
     * Same paging contract as the generation lots, but served by the print-lot service.
     */
    @GetMapping("/{id}/lote-impressao")
    public ResponseEntity<Page<CalculoLoteImpressaoDTO>> findLotesImpressaoByCalculoId(@PathVariable Long id,
            @RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(calculoLoteImpressaoService.findbyCalculoId(id, search, pageable));
    }

    /**
     * Closes the print-lot generation stage through the service and returns the resulting summary.
     */
    @PostMapping("/{id}/finalizar-geracao-lote")
    public ResponseEntity<CalculoResumoDTO> finalizarGeracaoLoteImpressao(@PathVariable Long id) {
        return ResponseEntity.ok(calculoService.finalizarGeracaoLoteImpressao(id));
    }

    /**
     * Lists the payment forms the service reports as available; saveFormasPagamento accepts the
     * same DTO type.
     */
    @GetMapping("/{id}/formas-pagamento-disponiveis")
    public ResponseEntity<List<CalculoFormaPagamentoDTO>> findFormasPagamentoDisponiveis(@PathVariable Long id) {
        return ResponseEntity.ok(calculoService.findFormasPagamentosDisponiveis(id));
    }

    @PostMapping("/{id}/formas-pagamento")
    public ResponseEntity<Void> saveFormasPagamento(@PathVariable Long id,
            @RequestBody List<CalculoFormaPagamentoDTO> formasPagamento) {
        calculoService.saveFormasPagamento(id, formasPagamento);
        return ResponseEntity.noContent().build();
    }

    /**
     * Both query params are optional. When they are omitted, processarApenasCarneComErro arrives
     * as false and codigoModeloBloquetoSemRegistro as 0, so a plain POST passes (id, false, 0) to
     * the starter.
     */
    @PostMapping("/{idCalculo}/gerarCarnes")
    public ResponseEntity<Void> gerarCarnes(@PathVariable("idCalculo") Long idCalculo,
            @RequestParam(value = "processarApenasCarneComErro", required = false, defaultValue = "false")
            Boolean processarApenasCarneComErro,
            @RequestParam(value = "codigoModeloBloquetoSemRegistro", required = false, defaultValue = "0")
            Long codigoModeloBloquetoSemRegistro)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
            JobInstanceAlreadyCompleteException {
        calculoGeracaoCarneJobStarter.startJob(idCalculo, processarApenasCarneComErro, codigoModeloBloquetoSemRegistro);
        return ResponseEntity.ok().build();
    }

    /**
     * Constitutes debits synchronously through the service, unlike gerar-debito, which goes
     * through a batch job.
     */
    @PutMapping("{idCalculo}/constituir-debitos")
    public ResponseEntity<Void> constituirDebitosCalculo(@PathVariable(name = "idCalculo") Long idCalculo) {
        calculoService.constituirDebitos(idCalculo);
        return ResponseEntity.ok().build();
    }

    /**
     * The whole list of new due dates goes to the alteration job. The starter also declares
     * Jackson's JsonProcessingException, which propagates from here like the batch exceptions.
     */
    @PutMapping("{idCalculo}/alterar-vencimento")
    public ResponseEntity<Void> alterarVencimentoParcelas(@PathVariable(name = "idCalculo") Long idCalculo,
            @RequestBody List<AlteracaoVencimentoParcelaDTO> alteracaoVencimentoParcelaDTO)
            throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException,
            JobParametersInvalidException,
            JobRestartException, 
            JsonProcessingException {
        calculoAlteracaoVencimentoParcelaJobStarter.startJob(idCalculo, alteracaoVencimentoParcelaDTO);
        return ResponseEntity.ok().build();
    }
    
    /**
     * Returns installments in the same DTO shape that alterar-vencimento accepts, so a client can
     * edit this list and send it back.
     */
    @GetMapping("/{id}/parcelas")
    public ResponseEntity<List<AlteracaoVencimentoParcelaDTO>> findParcelas(@PathVariable Long id) {
        return ResponseEntity.ok(calculoLoteImpressaoItemService.findParcelas(id));
    }

    /**
     * The path variable is bound by name to idCalculo, and the starter receives only that id.
     */
    @PostMapping("/{id}/corrigir-cota-unica")
    public ResponseEntity<Void> gerarCotaUnicaNovamente(@PathVariable(name = "id") Long idCalculo)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JsonProcessingException, JobRestartException {
        correcaoCarneCalculoJobStarter.startJob(idCalculo);
        return ResponseEntity.ok().build();

    }

    /**
     * filtro and anoBase are both required, so a request missing either is rejected with 400
     * before the service runs. The service takes anoBase before filtro, the reverse of the query
     * order.
     */
    @GetMapping("/{id}/comparativos-valores")
    public ResponseEntity<Page<CalculoComparativoValoresDTO>> findComparativoByIdAndExercicioComparacao(
            @PathVariable("id") Long id, @RequestParam String filtro, @RequestParam Long anoBase, Pageable pageable) {
        Page<CalculoComparativoValoresDTO> result = calculoService.findComparativoByIdAndExercicioComparacao(id, anoBase, filtro, pageable);
        return ResponseEntity.ok(result);
    }

    /**
     * Returns the configured due date of each installment for this Calculo.
     */
    @GetMapping("/{id}/vencimento-parcelas")
    public ResponseEntity<List<CalculoVencimentoParcelaDTO>> findVencimentosParcelas(@PathVariable Long id) {
        return ResponseEntity.ok(calculoVencimentoParcelaService.findVencimentosParcelas(id));
    }

    /**
     * Saves the due dates once each element has passed validation and answers 204 with no body.
     */
    @PutMapping("/{id}/vencimento-parcelas")
    public ResponseEntity<Void> saveVencimentosParcelas(@PathVariable Long id, @RequestBody @Valid List<@Valid CalculoVencimentoParcelaDTO> dtos) {
        calculoVencimentoParcelaService.saveVencimentosParcelas(id, dtos);
        return ResponseEntity.noContent().build();
    }
    
    /**
     * apenasComErro defaults to false when omitted, and the flag reaches the starter unchanged.
     */
    @PostMapping("/{id}/registrar-boletos")
    public ResponseEntity<Void> registrarBoletos(@PathVariable(name = "id") Long idCalculo,
            @RequestParam(name = "apenasComErro", required = false, defaultValue = "false") Boolean apenasComErro)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JsonProcessingException, JobRestartException {
        boletoRegistradoJobStarter.startJob(idCalculo, apenasComErro);
        return ResponseEntity.ok().build();
    }

}
