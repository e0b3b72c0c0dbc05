/*
 * Drives the CDA batch workflow on top of the inherited CRUD endpoints. The two simulation
 * handlers first create a batch from the request filter and then start a batch job with the new
 * batch id and the DTO; the replay handler rebuilds that DTO from a stored job execution. Printing
 * runs asynchronously, after checking that no print task for the same batch is running. The
 * remaining handlers each delegate to a single service.
 */
package br.com.ralronex.tributos.resource.documento.cda;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.ValidacaoDadosContribuintesDTO;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.certidaodividaativa.AtualizaNumeroProcessoJudicialDTO;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.dto.documento.cda.GerarCertidaoLoteDTO;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BatchService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.batch.cda.GeracaoProtestoLoteCdaJobStarter;
import br.com.ralronex.tributos.service.batch.cda.SimulacaoLoteCdaJobStarter;
import br.com.ralronex.tributos.service.documento.cda.GeraLoteCertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemPessoaService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Callable;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-cda")
@AllArgsConstructor
public class LoteCdaResource extends CrudResource<LoteCda, Long> {

    private final LoteCdaService loteCdaService;
    private final GeraLoteCertidaoDividaAtivaService geraLoteCertidaoDividaAtivaService;
    private final LoteCdaItemPessoaService loteCdaItemPessoaService;
    private final TarefaAssincronaService tarefaAssincronaService;

    private final SimulacaoLoteCdaJobStarter simulacaoLoteCdaJobStarter;
    private final BatchService batchService;
    private final ObjectMapper objectMapper;
    private final GeracaoProtestoLoteCdaJobStarter geracaoProtestoLoteCdaJobStarter;
    private final ParametroGeralService parametroGeralService;


    /**
     * The flag allowing a debt in more than one CDA is read from the tax module's general
     * parameters on every call and overrides any client value. The batch is created from the
     * filter with populated values only; its id and the full DTO then start the job, which needs
     * that id. The response is 201 with no body.
     */
    @PostMapping("/gerar-simulacao")
    public ResponseEntity<Void> gerarSimulacao(@RequestBody @Valid GeracaoLoteCdaDTO geracaoDTO) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {
        geracaoDTO.setPermiteDebitoMaisDeUmaCda(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO, ModuloEnum.MODULO_TRIBUTARIO.getValue()));
        Long idLote = loteCdaService.gerarLoteSimulacao((geracaoDTO.filterWithValues())).getId();
        this.simulacaoLoteCdaJobStarter.startJob(idLote, geracaoDTO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    /**
     * Replays an earlier simulation. The DTO is stored as JSON under geracaoLoteCdaDto in that
     * execution's job parameters and is read back with Jackson. The flag is read again so the
     * current parameter value wins, and a fresh batch and job are created.
     */
    @PostMapping("/refazer-simulacao/{jobExecutionId}")
    public ResponseEntity<Void> refazerSimulacao(@PathVariable Long jobExecutionId) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {
        JobParameters jobParameters = batchService.getJobParametersById(jobExecutionId);

        GeracaoLoteCdaDTO geracaoDTO = objectMapper.readValue(jobParameters.getString("geracaoLoteCdaDto"), GeracaoLoteCdaDTO.class);
        geracaoDTO.setPermiteDebitoMaisDeUmaCda(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO, ModuloEnum.MODULO_TRIBUTARIO.getValue()));

        Long idLote = loteCdaService.gerarLoteSimulacao((geracaoDTO.filterWithValues())).getId();
        this.simulacaoLoteCdaJobStarter.startJob(idLote, geracaoDTO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    /**
     * The body is optional, so the service may receive null; the current user is resolved here on
     * the request thread and passed in. A 202 only means the work was handed off.
     */
    @PostMapping("/{id}/gerar-certidoes")
    public ResponseEntity<Void> gerarCertidoes(@PathVariable Long id, @RequestBody(required = false) @Valid GerarCertidaoLoteDTO gerarCertidaoLoteDTO) {
        this.geraLoteCertidaoDividaAtivaService.gerarCertidoesAsync(id, SecurityUtils.getUserSecurityDTO(), gerarCertidaoLoteDTO);
        return ResponseEntity.accepted().build();
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<LoteCdaResumoDTO> getResumo(@PathVariable Long id) {
        return ResponseEntity.ok(this.loteCdaService.getResumo(id));
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<LoteCdaItem>> searchItens(@PathVariable Long id, @RequestParam(required = false, defaultValue = "") String search, Pageable pageable) {
        return ResponseEntity.ok(this.loteCdaService.searchItens(id, search, pageable));
    }

    @PostMapping("/{idLote}/revalidar-dados-contribuintes")
    public ResponseEntity<ValidacaoDadosContribuintesDTO> revalidarDadosContribuintes(@PathVariable Long idLote) {
        return ResponseEntity.ok(this.loteCdaItemPessoaService.revalidarDadosContribuintes(idLote));
    }

    /**
     * Returning a Callable lets Spring MVC run the body on its async executor and release the
     * servlet thread; the response completes when the body returns, with an empty body since it
     * yields null.
     */
    @GetMapping("/{id}/imprimirCdaLote")
    public Callable<Void> printLoteCda(@PathVariable Long id,
                                       @RequestParam(required = false, defaultValue = "") String search,
                                       @RequestParam("totalCdas") Integer totalCdas, Sort sort) {
        return () -> {
            // A running task of type IMPRESSAO_CDA_LOTE whose ID_LOTE_CDA parameter equals this
            // batch id blocks a second one; Boolean.TRUE.equals treats a null answer as no task
            // running.
            Boolean tarefaEmExcucao = tarefaAssincronaService.existsProcessoEmExecucao(
                    TipoTarefaAssincrona.IMPRESSAO_CDA_LOTE, "ID_LOTE_CDA", id.toString());
            if (Boolean.TRUE.equals(tarefaEmExcucao)) {
                throw new EloValidationException("Já existe uma tarefa com este parâmetro informado em execução.");
            }
            loteCdaService.printCDALoteAgrupado(id, search, sort, totalCdas);
            return null;
        };
    }

    /**
     * The id is taken as a String path value, and the response body is the URL text returned by
     * the service, not the file contents.
     */
    @GetMapping("/{idArquivo}/download")
    public ResponseEntity<String> downloadLoteCDAAgrupado(@PathVariable String idArquivo) {
        return ResponseEntity.ok(loteCdaService.getUrlArquivoLoteCDA(idArquivo));
    }

    /**
     * This handler only starts the protest job for the batch and answers 200 with an empty body,
     * so the job's outcome is not part of the response.
     */
    @PostMapping("/protestar-lote/{idLote}")
    public ResponseEntity<String> protestarLote(@PathVariable Long idLote) {
        geracaoProtestoLoteCdaJobStarter.startJob(idLote);
        return ResponseEntity.ok().build();
    }

    /**
     * The body goes straight to the service, and the answer is 202 Accepted with no body.
     */
    @PutMapping("/numero-processo-judicial")
    public ResponseEntity<Void> atualizarNumeroProcessoJudicial(@RequestBody AtualizaNumeroProcessoJudicialDTO dto) {
        loteCdaService.atualizaNumeroProcessoJudicial(dto);
        return ResponseEntity.accepted().build();
    }

}
