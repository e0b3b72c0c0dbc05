/*
 * Runs débito queries as a background batch and serves their results afterwards. A POST fixes the
 * entidade, validates the filter and starts a job. Later GETs use a consulta id to read, through
 * ConsultaDebitoBatchService, pages of items for a grouping, the stored filter, summary totals or
 * a rendered report file. The POST response carries no consulta id, and a consulta must already
 * exist before the reads can return data.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.enums.TipoArquivoRelatorioEnum;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.batch.ConsultaDebitoJobStarter;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.query.Param;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/consulta-debito")
@RequiredArgsConstructor
public class ConsultaDebitoResource {

    private final ConsultaDebitoJobStarter consultaDebitoJobStarter;

    private final ConsultaDebitoBatchService consultaDebitoBatchService;

    private final DebitoService debitoService;

    private final ContextService contextService;

    @PostMapping
    public ResponseEntity<ConsultaDebito> consultarDebito(@Valid @RequestBody FiltroConsultaDebitoDTO filtro)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException,
            JsonProcessingException {

        // Replaces whatever entidade the client sent with the context's principal entidade, so a
        // query always runs for the current entidade.
        filtro.setEntidade(this.contextService.getEntidadePrincipal());
        // Checked before the job starts: if it throws, no batch is launched and none of the Spring
        // Batch exceptions declared above can arise.
        this.debitoService.validarExisteDebitoConstituido(filtro);
        this.consultaDebitoJobStarter.startJob(filtro);
        // Although declared to return ConsultaDebito, the response is an empty 200; results have
        // to be fetched through the GET endpoints.
        return ResponseEntity.ok().build();
    }

    /**
     * The params condition makes this mapping match only when tipoAgrupamento is in the query
     * string; here the grouping stays a raw string, unlike the report endpoint, which converts it
     * with fromValue.
     */
    @GetMapping(value = "/{idConsulta}", params = "tipoAgrupamento")
    public ResponseEntity<Page<ConsultaDebitoItemDTO>> findDebitos(@PathVariable Long idConsulta,
                                                              @Param("tipoAgrupamento") String tipoAgrupamento,
                                                              Pageable pageable) {
        return ResponseEntity.ok(this.consultaDebitoBatchService.getDebitos(idConsulta, tipoAgrupamento, pageable));
    }

    @GetMapping("/{idConsulta}/filtro")
    public ResponseEntity<FiltroConsultaDebitoDTO> getFiltro(@PathVariable Long idConsulta) throws JsonProcessingException
    {
        // Returns the filter as the service rebuilds it; a JsonProcessingException from that step
        // propagates out of the handler.
        return ResponseEntity.ok(this.consultaDebitoBatchService.getFiltro(idConsulta));
    }

    @GetMapping("/{idConsulta}/resumo")
    public ResponseEntity<ConsultaDebitoValoresDTO> getResumo(@PathVariable Long idConsulta)
    {
        return ResponseEntity.ok(this.consultaDebitoBatchService.getResumo(idConsulta));
    }

    @GetMapping("/{idConsulta}/report")
    public ResponseEntity<byte[]> imprimirExtratoDebitos(@PathVariable Long idConsulta,
                                          @RequestParam("tipoAgrupamento") String tipoAgrupamento,
                                          @RequestParam("formatoRelatorio") String formatoRelatorio) throws IOException
    {
        // Both request strings are turned into enums before any work; how an unknown value is
        // handled is decided inside each fromValue.
        ConsultaDebitoTipoAgrupamento tipoAgrupamentoEnum = ConsultaDebitoTipoAgrupamento.fromValue(tipoAgrupamento);
        TipoArquivoRelatorioEnum tipoArquivoRelatorioEnum = TipoArquivoRelatorioEnum.fromValue(formatoRelatorio);
        byte[] arquivo = this.consultaDebitoBatchService.getArquivoReport(idConsulta, tipoAgrupamentoEnum, tipoArquivoRelatorioEnum);
        // A null result means no report could be produced, and it is answered as 400 with a fixed
        // message rather than as an empty 200.
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar o relatório para a consulta de débitos.");
        }
        // The service builds the headers from format, grouping and the bytes themselves, so they
        // can depend on all three.
        HttpHeaders headers = this.consultaDebitoBatchService.builderHeaders(tipoArquivoRelatorioEnum, tipoAgrupamentoEnum, arquivo);
        return ResponseEntity.ok().headers(headers).body(arquivo);
    }
}
