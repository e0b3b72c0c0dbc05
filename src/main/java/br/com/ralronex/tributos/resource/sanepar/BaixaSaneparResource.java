/*
 * Exposes the REST endpoints for Sanepar settlement batches (baixas): importing a file, listing
 * and reading batches and their items, verifying and processing items one at a time or as a whole
 * batch, and reading totals and an inconsistency PDF. Each handler delegates to an injected
 * service or job starter, all received through the Lombok-generated constructor. A batch is
 * created in importarLote, which stores the file and launches the import job, and every later call
 * addresses it by its id.
 */
package br.com.ralronex.tributos.resource.sanepar;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;
import br.com.ralronex.tributos.dto.sanepar.BaixaSaneparDTO;
import br.com.ralronex.tributos.dto.sanepar.BaixaSaneparItemDTO;
import br.com.ralronex.tributos.dto.sanepar.BaixaSaneparTotalizadorDTO;
import br.com.ralronex.tributos.dto.sanepar.ImportacaoBaixaSaneparDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.sanepar.BaixaSaneparService;
import br.com.ralronex.tributos.service.sanepar.ImportacaoSaneparJobStarter;
import br.com.ralronex.tributos.service.sanepar.ProcessamentoSaneparJobStarter;
import br.com.ralronex.tributos.service.sanepar.ProcessamentoSaneparService;
import br.com.ralronex.tributos.service.sanepar.VerificacaoSaneparJobStarter;
import br.com.ralronex.tributos.service.sanepar.VerificacaoSaneparService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/baixa-sanepar")
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class BaixaSaneparResource {

    // Single-item verification and processing run synchronously through the services, while the
    // three job starters launch Spring Batch jobs for import, whole-batch verification and
    // whole-batch processing.
    private final BaixaSaneparService baixaSaneparService;
    private final VerificacaoSaneparService verificaoService;
    private final ImportacaoSaneparJobStarter importacaoSaneparJobStarter;
    private final ProcessamentoSaneparService processamentoSaneparService;
    private final ProcessamentoSaneparJobStarter processamentoSaneparJobStarter;
    private final VerificacaoSaneparJobStarter verificacaoSaneparJobStarter;

    @PostMapping("/importar")
    public ResponseEntity<BaixaSaneparDTO> importarLote(@Valid ImportacaoBaixaSaneparDTO importacaoDto,
        @RequestParam MultipartFile file)
        throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException,
        JobRestartException, IOException {

        // The upload is decoded as UTF-8 and the hash is taken over that text rather than the raw
        // bytes, so the same file sent twice gives the same 64-character hex SHA-256 digest and
        // can be matched below.
        String fileContent = new String(file.getBytes(), StandardCharsets.UTF_8);
        final String hash = DigestUtils.sha256Hex(fileContent);

        // The duplicate check runs before any batch is created, so a re-sent file fails with a
        // validation error naming the earlier batch, e.g. "Esse arquivo já foi importado no lote
        // 42.", and creates nothing.
        baixaSaneparService.findByHash(hash).ifPresent(loteExistente -> {
            throw new EloValidationException(String.format("Esse arquivo já foi importado no lote %d.",
                loteExistente.getId()));
        });

        // The batch is created open and tagged with the original file name and the current user,
        // then given the file and its hash. The import job starts only after both steps, and the
        // response is built from the batch object held here.
        final BaixaSanepar baixaSanepar =
            baixaSaneparService.createLoteAberto(importacaoDto, file.getOriginalFilename(),
                SecurityUtils.getUserAise());
        baixaSaneparService.uploadArquivo(baixaSanepar, file, hash);
        importacaoSaneparJobStarter.startJob(baixaSanepar);
        return ResponseEntity.ok(BaixaSaneparDTO.from(baixaSanepar));
    }

    @GetMapping
    public ResponseEntity<Page<BaixaSaneparDTO>> search(@RequestParam(value = "search", required = false) String search,
        Pageable pageable) {
        // The optional search string goes to an RSQL query and arrives as null when absent. Each
        // entity in the page is mapped to a DTO, and the paging metadata is kept.
        final var result = baixaSaneparService.findByRsql(search, pageable)
            .map(BaixaSaneparDTO::from);
        return ResponseEntity.ok(result);
    }

    @GetMapping("/{id}")
    public ResponseEntity<BaixaSaneparDTO> findOne(@PathVariable("id") Long id) {
        // An unknown id ends in RestException.notFound instead of a 200 with an empty body.
        return baixaSaneparService.findById(id)
            .map(BaixaSaneparDTO::from)
            .map(ResponseEntity::ok)
            .orElseThrow(RestException::notFound);
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<BaixaSaneparItemDTO>> searchItens(@PathVariable("id") Long id,
        @RequestParam(value = "search", required = false) String search, Pageable pageable) {

        // Item search is scoped to the batch id, and the service already returns DTOs, so no
        // mapping happens here.
        final var result = baixaSaneparService.searchItens(id, search, pageable);
        return ResponseEntity.ok(result);

    }

    @PostMapping("/{idBaixa}/itens/{idItem}/verificar")
    public ResponseEntity<Boolean> verificarLoteSanepar(@PathVariable("idBaixa") Long idBaixa,
        @PathVariable("idItem") Long iditem) {
        // Verifies a single item synchronously, and the response carries no body.
        verificaoService.verificar(idBaixa, iditem);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{idBaixa}/itens/verificar")
    public ResponseEntity<Void> verificarLoteSaneparBatch(@PathVariable("idBaixa") Long idBaixa)
        throws JobInstanceAlreadyCompleteException,
        JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // The current user is checked before the verification job is launched. Spring Batch
        // exceptions from startJob, such as an execution already running, propagate to the caller.
        final var user = SecurityUtils.getUserSecurityDTO();
        user.validateIfExists();
        verificacaoSaneparJobStarter.startJob(idBaixa);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{idBaixa}/itens/{idItem}/baixar")
    public ResponseEntity<Void> baixarLoteSaneparItem(@PathVariable("idBaixa") Long idBaixa,
        @PathVariable("idItem") Long iditem) {
        // Processes one item synchronously, unlike the batch endpoint below, which only starts a
        // job.
        processamentoSaneparService.processarBaixaIndividual(idBaixa, iditem);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{idBaixa}/itens/baixar")
    public ResponseEntity<Void> baixarLoteSaneparBatch(@PathVariable("idBaixa") Long idBaixa)
        throws JobInstanceAlreadyCompleteException,
        JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Follows the same order as the verification batch endpoint: check the current user, then
        // start the processing job for the whole batch.
        final var user = SecurityUtils.getUserSecurityDTO();
        user.validateIfExists();
        processamentoSaneparJobStarter.startJob(idBaixa);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{id}/totalizador")
    public ResponseEntity<BaixaSaneparTotalizadorDTO> getTotalizador(@PathVariable("id") Long id) {
        return ResponseEntity.ok(baixaSaneparService.getTotalizador(id));
    }

    @PostMapping(value = "/imprimir-inconsistencia-baixa/{idBaixa}")
    public void imprimirInconsistenciaArquivoBaixa(@PathVariable("idBaixa") Long idBaixa,
        HttpServletResponse response) throws IOException {
        // The service returns the report bytes or null. Null becomes a 400 with a message, and
        // otherwise the bytes are written as inconsistenciabaixa.pdf directly into the servlet
        // response, which is why the method returns void.
        final byte[] arquivo = baixaSaneparService.imprimirInconsistenciaArquivoBaixa(idBaixa);

        if (Objects.isNull(arquivo)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST,
                "Não foi possível gerar o arquivo de inconsistência de baixa!");
        }

        ResponseUtils.writePdfToResponse(response, arquivo, "inconsistenciabaixa.pdf");

    }

}
