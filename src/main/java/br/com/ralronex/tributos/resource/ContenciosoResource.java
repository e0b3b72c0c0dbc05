/*
 * REST endpoints under /api/contenciosos that pass each request to one of four injected services
 * and, for entity results, turn the returned Contencioso into a DTO through a static of factory.
 * The controller keeps no mutable state of its own, only the final service references. Two flows
 * span separate requests: gerar-boletos returns a batch job execution id that a later
 * download-boleto-carne call passes back to fetch the stored carnê PDF, and possivel-reabrir
 * reports what reabrir-contencioso would act on. The PDF endpoints write bytes straight to the
 * servlet response instead of returning a body.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoArquivoS3;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.dto.ContenciosoResponseDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoGerarBoletoDTO;
import br.com.ralronex.tributos.dto.contencioso.FiltroDebitosContenciosoDTO;
import br.com.ralronex.tributos.service.ContenciosoRecalculoService;
import br.com.ralronex.tributos.service.ContenciosoService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.contencioso.TermoDesistenciaContenciosoService;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Adds DTO views, the exarar and reopening flows, batch recalculation, boleto generation and PDF
 * downloads to the read endpoints inherited from ReadOnlyResource.
 */
@RestController
@RequestMapping("/api/contenciosos")
@RequiredArgsConstructor
public class ContenciosoResource extends ReadOnlyResource<Contencioso, Long> {

    /**
     * These final fields are filled through the constructor that Lombok's RequiredArgsConstructor
     * generates, so every handler sees the same service instances for the controller's lifetime.
     */
    private final ContenciosoService contenciosoService;
    private final ContenciosoRecalculoService contenciosoRecalculoService;
    private final DebitoService debitoService;
    private final TermoDesistenciaContenciosoService termoDesistenciaContenciosoService;

    /**
     * The search parameter is optional, so the service may receive null. Each entity is mapped to
     * its response DTO and the page metadata is kept.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<ContenciosoResponseDTO>> findAllDTO(
            @RequestParam(value = "search", required = false) final String search,
            final Pageable pageable) {

        Page<Contencioso> contencioso = contenciosoService.findByRsql(search, pageable);

        return ResponseEntity.ok(contencioso.map(ContenciosoResponseDTO::of));
    }

    @GetMapping("/{id}/dto")
    public ResponseEntity<ContenciosoDebitosResponseDTO> findDtoById(@PathVariable final Long id) {
        Contencioso contencioso = contenciosoService.findOne(id);
        // findOne can yield null here. Raising not-found keeps ContenciosoDebitosResponseDTO.of
        // from ever receiving null.
        if (Objects.isNull(contencioso)) {
            // The id is put into the message with %d, so a request for id 42 gets a not-found
            // error whose text ends in "id 42".
            throw RestException.notFound(String.format("Não foi possível encontrar contencioso com id %d", id));
        }
        return ResponseEntity.ok(ContenciosoDebitosResponseDTO.of(contencioso));
    }

    /**
     * The response is built from the entity the service returns, not from the request body, so the
     * client sees the values as created rather than an echo of what it sent.
     */
    @PostMapping
    public ResponseEntity<ContenciosoDebitosResponseDTO> create(
            @RequestBody @Valid final ContenciosoDebitosResponseDTO contenciosoDebitosResponseDTO) {
        Contencioso contencioso = contenciosoService.create(contenciosoDebitosResponseDTO);
        return ResponseEntity.ok(ContenciosoDebitosResponseDTO.of(contencioso));
    }

    /**
     * Unlike put, this takes the target id from the path and hands it to the service together with
     * the body.
     */
    @PostMapping("/{id}/exarar")
    public ResponseEntity<ContenciosoDebitosExararDTO> exarar(@RequestBody @Valid final ContenciosoDebitosExararDTO contenciosoDebitosResponseDTO,
                                                              @PathVariable final Long id) {
        Contencioso contencioso = contenciosoService.exarar(contenciosoDebitosResponseDTO, id);
        // The answer uses the narrower exarar DTO built from the updated entity.
        return ResponseEntity.ok(ContenciosoDebitosExararDTO.of(contencioso));
    }

    /**
     * Unlike exarar, this answers with the full debits DTO rather than the exarar DTO.
     */
    @PostMapping("/{id}/exararManterDebito")
    public ResponseEntity<ContenciosoDebitosResponseDTO> exararManterDebito(@RequestBody @Valid ContenciosoDebitosExararDTO contenciosoDebitosResponseDTO,
                                                                            @PathVariable Long id) {
        // The service call differs from exarar's, but the path id and body are passed the same
        // way.
        Contencioso contencioso = contenciosoService.exararManterDebitos(contenciosoDebitosResponseDTO, id);
        return ResponseEntity.ok(ContenciosoDebitosResponseDTO.of(contencioso));
    }

    /**
     * The {id} segment is matched by the route but never bound to a parameter, so editContencioso
     * receives only the body.
     */
    @PutMapping("/{id}")
    public ResponseEntity<ContenciosoDebitosResponseDTO> put(
            @RequestBody @Valid final ContenciosoDebitosResponseDTO contenciosoDebitosResponseDTO) {
        Contencioso contencioso = contenciosoService.editContencioso(contenciosoDebitosResponseDTO);
        return ResponseEntity.ok(ContenciosoDebitosResponseDTO.of(contencioso));
    }

    @GetMapping("/filtrar-debitos")
    public ResponseEntity<Page<Debito>> search(final FiltroDebitosContenciosoDTO filtro, final Pageable pageable) {
        return ResponseEntity.ok(debitoService.buscarDebitos(filtro, pageable));
    }

    /**
     * Spring Batch launch exceptions and JSON errors propagate unchanged. The empty 200 is sent
     * only when recalculation returns normally.
     */
    @PostMapping("/{id}/recalcular")
    public ResponseEntity<Void> recalcularContencioso(@PathVariable Long id,
                                                      @RequestBody @Valid ContenciosoRecalculoDTO contenciosoRecalculoDTO)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JsonProcessingException, JobRestartException {
        contenciosoRecalculoService.recalcularContencioso(id, contenciosoRecalculoDTO);
        return ResponseEntity.ok().build();
    }

    /**
     * Answers with the execution id of the launched job, which the boleto download expects.
     */
    @PostMapping("/{id}/gerar-boletos")
    public ResponseEntity<Long> gerarBoletos(@PathVariable Long id,
                                             @RequestBody @Valid ContenciosoRecalculoGerarBoletoDTO contenciosoRecalculoGerarBoletoDTO)
            throws IOException,
            JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException {
        // gerarBoletosBatch returns an object whose id is read here. Job launch failures and
        // IOException propagate just as they do for recalcular.
        return ResponseEntity.ok(contenciosoRecalculoService.gerarBoletosBatch(id, contenciosoRecalculoGerarBoletoDTO)
                .getId());
    }

    /**
     * The service call returns nothing to the client, so the caller learns the outcome only from
     * the empty 200 or from a propagated exception.
     */
    @PostMapping("/{id}/gerar-cadastro-memoria")
    public ResponseEntity<Void> generateCadastroMemoriaByIdContencioso(@PathVariable Long id) {
        contenciosoService.generateCadastroMemoriaByIdContencioso(id);
        return ResponseEntity.ok().build();
    }

    /**
     * The stored file is looked up by batch job execution id. The PDF is written straight into the
     * servlet response, so the returned ResponseEntity carries no body. An IOException while
     * writing propagates.
     */
    @GetMapping("/download-boleto-carne/{idJobExecution}")
    public ResponseEntity<Void> downloadBoletoCarne(@PathVariable Long idJobExecution,
                                                    HttpServletResponse response) throws IOException {
        // The stored record supplies both the S3 file id used for the download and the file name
        // sent with the PDF, so the name the client sees is the one saved with the record.
        ContenciosoArquivoS3 contenciosoArquivoS3 =
                contenciosoRecalculoService.findByBatchJobExecutionId(idJobExecution);

        // The file content is fetched in full before anything is written to the response.
        var arquivo = contenciosoRecalculoService.download(contenciosoArquivoS3.getIdArquivoS3());
        ResponseUtils.writePdfToResponse(response, arquivo, contenciosoArquivoS3.getNomeArquivo());

        // By now the PDF bytes are already in the servlet response, so this only completes the
        // handler with status 200.
        return ResponseEntity.ok().build();
    }

    /**
     * Unlike the other update endpoints, there is no id in the path, so the service works only
     * from the DTO in the body.
     */
    @PostMapping("/reabrir-contencioso")
    public ResponseEntity<ContenciosoDebitosResponseDTO> reabrirContencioso(@RequestBody @Valid ContenciosoDebitosResponseDTO contenciosoDebitosResponseDTO) {
        Contencioso contencioso = contenciosoService.reabrir(contenciosoDebitosResponseDTO);
        return ResponseEntity.ok(ContenciosoDebitosResponseDTO.of(contencioso));
    }

    /**
     * Only reports whether the contencioso can be reopened. The reopening itself is done by
     * /reabrir-contencioso, which takes the DTO in the body.
     */
    @PostMapping("/{id}/possivel-reabrir")
    public ResponseEntity<Boolean> isPossivelReabrir(@PathVariable Long id) {
        // The boolean itself is the response body, true or false, with status 200 either way.
        return ResponseEntity.ok(contenciosoService.isPossivelReabrir(id));
    }

    /**
     * The generated PDF is always sent under the fixed name termo-desistencia-contencioso.pdf,
     * whatever the id.
     */
    @GetMapping("/{id}/termo-desistencia")
    public ResponseEntity<Void> gerarTermoDesistencia(@PathVariable Long id, HttpServletResponse response) throws IOException {

        // The whole term is generated in memory as one byte array before any of it is written to
        // the response.
        byte[] pdf = termoDesistenciaContenciosoService.gerarTermo(id);
        ResponseUtils.writePdfToResponse(response, pdf, "termo-desistencia-contencioso.pdf");

        return ResponseEntity.ok().build();
    }
}
