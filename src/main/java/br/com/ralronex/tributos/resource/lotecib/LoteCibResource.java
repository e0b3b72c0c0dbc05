/*
 * Drives the CIB lot lifecycle over HTTP. State-changing endpoints follow one pattern:
 * LoteCibService first creates or changes the lot, then a Spring Batch job starter receives the id
 * of the lot the service returned, so a service exception stops the request before any job is
 * launched. Other endpoints stream the generated zip, import a response file, page through lots
 * and their items, return enum lists for lookups, and revalidate one item through
 * LoteCibItemService. Job starter exceptions are declared rather than caught, so they propagate
 * out of the controller.
 */
package br.com.ralronex.tributos.resource.lotecib;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.domain.lotecib.LoteCib;
import br.com.ralronex.tributos.dto.integracaocib.ArquivoCibGeradoDTO;
import br.com.ralronex.tributos.dto.lotecib.GeracaoLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.ImportacaoRespostaLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.ItensLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.LoteCibResumoDTO;
import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoLoteCib;
import br.com.ralronex.tributos.service.batch.lotecib.EnvioLoteCibJobStarter;
import br.com.ralronex.tributos.service.batch.lotecib.SimulacaoLoteCibJobStarter;
import br.com.ralronex.tributos.service.lotecib.LoteCibItemService;
import br.com.ralronex.tributos.service.lotecib.LoteCibService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/lotes-cib")
@AllArgsConstructor
public class LoteCibResource {

    private final LoteCibService loteCibService;
    /**
     * Each job starter is used only after its service call, in gerarSimulacao and enviarLote
     * respectively.
     */
    private final SimulacaoLoteCibJobStarter simulacaoLoteCibJobStarter;
    private final EnvioLoteCibJobStarter envioLoteCibJobStarter;
    private final LoteCibItemService loteCibItemService;

    @PostMapping("/gerar-simulacao")
    public ResponseEntity<Void> gerarSimulacao(@RequestBody GeracaoLoteCibDTO geracaoLoteCibDTO)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        // The lot must exist before the job starts because the job receives its getId and stored
        // filter. If the service throws, no job is started.
        LoteCib loteCib = loteCibService.gerarLoteSimulacao(geracaoLoteCibDTO);
        simulacaoLoteCibJobStarter.startJob(loteCib.getId(), loteCib.getFiltro());
        // Answers 201 with no body, so the new lot's id is not returned and clients must find it
        // through the listing endpoints.
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @PostMapping("/{id}/enviar")
    public ResponseEntity<Void> enviarLote(@PathVariable Long id)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        // The service call comes first so the lot's state change happens before the job starts; if
        // it throws, no job is started.
        LoteCib loteCib = loteCibService.enviarLote(id);
        envioLoteCibJobStarter.startJob(loteCib.getId());
        // 202 signals that the send was accepted and left to the job rather than finished within
        // this request.
        return ResponseEntity.status(HttpStatus.ACCEPTED).build();
    }

    /**
     * Behaves the same as /{id}, because Spring adds the missing leading slash to the pattern.
     */
    @DeleteMapping("{id}")
    public ResponseEntity<Void> excluirLote(@PathVariable Long id) {

        loteCibService.excluirLote(id);
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/{id}/arquivo")
    public void gerarArquivoEnvio(@PathVariable Long id, HttpServletResponse response) throws IOException {
        // The whole file is produced by the service, and its bytes and name come back together in
        // one DTO.
        ArquivoCibGeradoDTO arquivo = loteCibService.gerarArquivoEnvio(id);
        // The content type and Content-Disposition must be set before the first write, because
        // writing to the output stream can commit the response, after which header changes are
        // ignored.
        response.setContentType("application/zip");
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                String.format("attachment; filename=\"%s\"", arquivo.getNomeArquivo()));
        // Writes the full byte array in one call. The flush pushes it to the client, since this
        // method returns void and builds no ResponseEntity.
        response.getOutputStream().write(arquivo.getConteudo());
        response.getOutputStream().flush();
    }

    @PostMapping("/{id}/importar-resposta")
    public ResponseEntity<ImportacaoRespostaLoteCibDTO> importarRespostaEnvio(@PathVariable Long id,
                                                                              @RequestParam MultipartFile arquivo) {
        // The multipart part must be named arquivo, and the import summary from the service is
        // returned with 200.
        return ResponseEntity.ok(loteCibService.importarRespostaEnvio(id, arquivo));
    }

    @GetMapping
    public ResponseEntity<Page<LoteCibResumoDTO>> findAll(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        // search is null when the parameter is absent. Paging and sorting come from the page, size
        // and sort query parameters resolved into Pageable.
        return ResponseEntity.ok(loteCibService.findAll(search, pageable));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<LoteCibResumoDTO> findResumoById(@PathVariable Long id) {
        return ResponseEntity.ok(loteCibService.findResumoById(id));
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<ItensLoteCibDTO>> findItensByLoteId(@PathVariable Long id,
                                                                   @RequestParam(required = false, defaultValue = "") String search,
                                                                   Pageable pageable) {
        // Unlike findAll, search defaults to an empty string, so the service never receives null
        // here.
        return ResponseEntity.ok(loteCibService.findItensByLoteId(id, search, pageable));
    }

    @GetMapping("/situacoes")
    public ResponseEntity<List<EnumValue<SituacaoLoteCib, String>>> findSituacaoLoteCib() {
        // Read from the enum's static ENUM_VALUES with no service call.
        return ResponseEntity.ok(SituacaoLoteCib.ENUM_VALUES.getListValues());
    }

    @GetMapping("/motivos-pendencia")
    public ResponseEntity<List<EnumValue<MotivoPendenciaCib, String>>> findMotivosPendenciaCib() {
        // Uses the same lookup pattern as findSituacaoLoteCib, applied to pending reasons.
        return ResponseEntity.ok(MotivoPendenciaCib.ENUM_VALUES.getListValues());
    }

    @PostMapping("/itens/{idItem}/validar")
    public ResponseEntity<ItensLoteCibDTO> revalidarItem(@PathVariable Long idItem) {
        // Addressed by item id alone, not under a lot id; the item service returns the item as
        // re-checked.
        return ResponseEntity.ok(loteCibItemService.revalidar(idItem));
    }
}
