/*
 * Drives Super Simples requests over REST: an uploaded file becomes a SuperSimplesSolicitacao and
 * starts an import batch job, and later calls create a varredura of type COMPLEMENTAR or EXCLUSAO
 * and start a processing batch job. Read endpoints expose the request, its imported CNPJ rows,
 * their CNAEs and its varreduras, mostly mapped to DTOs. A separate group reads, saves and exports
 * as text the parameter file. Import and complementary generation both call
 * validarArquivoDeParametrosConfigurado before doing anything else, and Spring Batch launch
 * exceptions are declared and propagate to the caller.
 */
package br.com.ralronex.tributos.resource.supersimples;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesArquivoParametro;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnae;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnaeDTO;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnpjDTO;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoDTO;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoVarreduraDTO;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.SuperSimplesArquivoParametroService;
import br.com.ralronex.tributos.service.supersimples.ImportacaoSuperSimplesJobStarter;
import br.com.ralronex.tributos.service.supersimples.ProcessamentoSuperSimplesJobStarter;
import br.com.ralronex.tributos.service.supersimples.SuperSimplesSolicitacaoService;
import br.com.ralronex.tributos.service.supersimples.SuperSimplesSolicitacaoVarreduraService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/super-simples")
public class SuperSimplesSolicitacaoResource {

    private final SuperSimplesSolicitacaoService superSimplesSolicitacaoService;

    private final SuperSimplesSolicitacaoVarreduraService superSimplesSolicitacaoVarreduraService;

    private final ImportacaoSuperSimplesJobStarter importacaoSuperSimplesJobStarter;

    private final ProcessamentoSuperSimplesJobStarter processamentoSuperSimplesJobStarter;

    private final SuperSimplesArquivoParametroService superSimplesArquivoParametroService;

    @PostMapping(value = "/importar")
    public ResponseEntity<SuperSimplesSolicitacaoDTO> importarSolicitacao(@RequestParam MultipartFile file) throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Runs first, so no request record is created and no file is stored when this check
        // throws.
        superSimplesArquivoParametroService.validarArquivoDeParametrosConfigurado();

        // The hash is taken over the bytes decoded as UTF-8 text, not over the raw bytes, so the
        // duplicate check compares decoded content. Identical uploads always yield the same hex
        // digest.
        String fileContent = new String(file.getBytes(), StandardCharsets.UTF_8);
        String hash = DigestUtils.sha256Hex(fileContent);

        // Rejects a re-upload before anything is written. Throwing inside the ifPresent lambda
        // compiles only because EloValidationException is unchecked, since a Consumer cannot throw
        // checked exceptions. For example, a file already stored under request 42 fails with a
        // message naming 42.
        superSimplesSolicitacaoService.findByHash(hash).ifPresent(solicitacaoExistente -> {
            throw new EloValidationException(String.format("Esse arquivo já foi importado na solicitação %d.", solicitacaoExistente.getId()));
        });

        // The record is built from the client-supplied original filename and the current user from
        // SecurityUtils. It must exist before uploadArquivo, which receives it together with the
        // hash.
        SuperSimplesSolicitacao superSimplesSolicitacao = superSimplesSolicitacaoService.createSolicitacao(file.getOriginalFilename(), SecurityUtils.getUserAise());

        superSimplesSolicitacaoService.uploadArquivo(superSimplesSolicitacao, file, hash);

        // The import job starts only after the create and upload calls return, so a failure in
        // either throws before any job is launched.
        importacaoSuperSimplesJobStarter.startJob(superSimplesSolicitacao);

        return ResponseEntity.ok(SuperSimplesSolicitacaoDTO.from(superSimplesSolicitacao));
    }

    @GetMapping
    public ResponseEntity<Page<SuperSimplesSolicitacaoDTO>> search(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        // The search string goes to findByRsql as given, or null when absent. Each entity in the
        // page is mapped to a DTO while the paging metadata is kept.
        Page<SuperSimplesSolicitacaoDTO> result = superSimplesSolicitacaoService.findByRsql(search, pageable).map(SuperSimplesSolicitacaoDTO::from);
        return ResponseEntity.ok(result);
    }

    @GetMapping(value = "/{id}")
    public ResponseEntity<SuperSimplesSolicitacaoDTO> findOne(@PathVariable("id") Long id) {
        // An empty Optional becomes the exception built by RestException.notFound, so an unknown
        // id never yields a 200 with an empty body.
        return superSimplesSolicitacaoService.findById(id)
                .map(SuperSimplesSolicitacaoDTO::from)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

    @GetMapping(value = "/{id}/{sequencia}/cnpj")
    public ResponseEntity<SuperSimplesSolicitacaoCnpjDTO> findOneCnpj(@PathVariable("id") Long id, @PathVariable Long sequencia) {
        // A CNPJ row is addressed by the request id plus its sequencia, both taken from the path;
        // for example, /5/3/cnpj selects sequencia 3 of request 5.
        SuperSimplesSolicitacaoCnpj superSimplesSolicitacaoCnpj = superSimplesSolicitacaoService
                .findCnpjByIdSolicitacaoAndSequencia(id, sequencia);

        return ResponseEntity.ok(SuperSimplesSolicitacaoCnpjDTO.from(superSimplesSolicitacaoCnpj));

    }

    @GetMapping(value = "/{id}/varreduras")
    public ResponseEntity<List<SuperSimplesSolicitacaoVarreduraDTO>> findVarreduras(@PathVariable Long id, Sort sort) {
        // Sort is bound from the request's sort query parameters, so the client sets the order of
        // the varreduras, and the mapping to DTOs keeps that order.
        List<SuperSimplesSolicitacaoVarredura> superSimplesSolicitacaoVarreduras = superSimplesSolicitacaoVarreduraService.findByIdSolicitacao(id, sort);
        return ResponseEntity.ok(superSimplesSolicitacaoVarreduras.stream().map(SuperSimplesSolicitacaoVarreduraDTO::from).collect(Collectors.toList()));
    }

    @GetMapping("/{id}/dados-importados")
    public ResponseEntity<Page<SuperSimplesSolicitacaoCnpjDTO>> searchDadosImportados(
            @PathVariable("id") Long id,
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        // Unlike the other reads, the service already returns DTOs here, so no mapping happens in
        // this method.
        Page<SuperSimplesSolicitacaoCnpjDTO> result = superSimplesSolicitacaoService.searchDadosImportados(id, search, pageable);
        return ResponseEntity.ok(result);
    }

    @GetMapping(value = "/{id}/{sequencia}/cnaes")
    public ResponseEntity<List<SuperSimplesSolicitacaoCnaeDTO>> findCnaes(@PathVariable Long id, @PathVariable Long sequencia, Sort sort) {
        // Uses the same id-plus-sequencia key as findOneCnpj, with a client-chosen Sort kept
        // through the DTO mapping.
        List<SuperSimplesSolicitacaoCnae> superSimplesSolicitacaoCnaes = superSimplesSolicitacaoService
                .findCnaesByIdSolicitacaoAndSequencia(id, sequencia, sort);

        return ResponseEntity.ok(superSimplesSolicitacaoCnaes.stream().map(SuperSimplesSolicitacaoCnaeDTO::from).collect(Collectors.toList()));
    }

    @GetMapping("/url-arquivo-super-simples/{uuid}")
    public ResponseEntity<String> getUrlArquivoVarredura(@PathVariable UUID uuid) {
        // Returns only the URL string for the varredura file identified by the UUID; the file
        // content itself is not served here.
        return ResponseEntity.ok(superSimplesSolicitacaoVarreduraService.getUrlArquivoVarredura(uuid));
    }

    @PostMapping("/{idSolicitacao}/gerar-complementar")
    public ResponseEntity<SuperSimplesSolicitacaoVarreduraDTO> gerarArquivoComplementar(@PathVariable("idSolicitacao") Long idSolicitacao) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Same parameter-file check as the import, done before the varredura record exists.
        superSimplesArquivoParametroService.validarArquivoDeParametrosConfigurado();

        // The varredura is created for the current user with type COMPLEMENTAR and then passed to
        // the processing job starter. The type argument is what separates this flow from
        // gerar-exclusao.
        SuperSimplesSolicitacaoVarredura superSimplesSolicitacaoVarredura = superSimplesSolicitacaoVarreduraService.createVarredura(idSolicitacao, SecurityUtils.getUserAise(), TipoOperacaoSuperSimplesSolicitacao.COMPLEMENTAR);

        processamentoSuperSimplesJobStarter.startJob(superSimplesSolicitacaoVarredura);

        return ResponseEntity.ok(SuperSimplesSolicitacaoVarreduraDTO.from(superSimplesSolicitacaoVarredura));
    }

    @PostMapping("/{idSolicitacao}/gerar-exclusao")
    public ResponseEntity<SuperSimplesSolicitacaoVarreduraDTO> gerarArquivoExclusao(@PathVariable("idSolicitacao") Long idSolicitacao) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Follows the same sequence as gerar-complementar with type EXCLUSAO, except that
        // validarArquivoDeParametrosConfigurado is not called before creating the varredura.
        SuperSimplesSolicitacaoVarredura superSimplesSolicitacaoVarredura = superSimplesSolicitacaoVarreduraService.createVarredura(idSolicitacao, SecurityUtils.getUserAise(), TipoOperacaoSuperSimplesSolicitacao.EXCLUSAO);

        processamentoSuperSimplesJobStarter.startJob(superSimplesSolicitacaoVarredura);

        return ResponseEntity.ok(SuperSimplesSolicitacaoVarreduraDTO.from(superSimplesSolicitacaoVarredura));
    }

    /**
     * Transaction boundaries for the parameter-file endpoints are declared on the controller.
     * readOnly marks the lookups, while the save below runs in a read-write transaction.
     */
    @Transactional(readOnly = true)
    @GetMapping(value = "/arquivo-parametros")
    public ResponseEntity<SuperSimplesArquivoParametro> findArquivoDeParametros() {
        return ResponseEntity.ok(superSimplesArquivoParametroService.findArquivoDeParametros());
    }

    @Transactional
    @PostMapping(value = "/arquivo-parametros")
    public ResponseEntity<SuperSimplesArquivoParametro> salvarArquivoDeParametros(@RequestBody @Valid SuperSimplesArquivoParametro arquivoParametro) {
        return ResponseEntity.ok(superSimplesArquivoParametroService.salvarArquivoDeParametro(arquivoParametro));
    }

    @Transactional(readOnly = true)
    @GetMapping(value = "/arquivo-parametros/gerar")
    public ResponseEntity<byte[]> gerarArquivoDeParametros() {
        byte[] arquivo = superSimplesArquivoParametroService.gerarArquivo();
        // Sent as text/plain with Content-Disposition set to attachment, so clients save it as
        // arquivo-parametros-super-simples.txt whatever the content.
        return ResponseEntity.ok().contentType(MediaType.TEXT_PLAIN).header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + "arquivo-parametros-super-simples" + ".txt" + "\"").body(arquivo);
    }

}
