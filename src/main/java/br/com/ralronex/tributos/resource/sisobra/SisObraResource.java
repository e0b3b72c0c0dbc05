/*
 * REST endpoints for the SisObra integration covering alvará, habite-se and situation-change
 * documents. Listing endpoints bind a FiltroSisObraDTO from query parameters and wrap it in
 * DocumentosSisobraParaEnviarDTO, the same type the send endpoints accept as a body. Alvará and
 * habite-se sends first resolve the concrete documents, then send a single document synchronously
 * or hand any other count to EnvioSisobraJobStarter, which answers 202 with the Long the starter
 * returns. Progress snapshots are read back by execution id through
 * EnvioSisobraProgressSnapshotService. Remaining endpoints expose paged history, the stored sent
 * and returned XML, a DSM send, the profession list, the connection test and a revenue check per
 * document.
 */
package br.com.ralronex.tributos.resource.sisobra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.projeto.SisObraProfissao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.FiltroSisObraDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlteraSituacaoDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlteraSituacaoHistoricoDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraHistoricoDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseHistoricoDTO;
import br.com.ralronex.tributos.dto.sisobra.TesteConexaoSisObraDTO;
import br.com.ralronex.tributos.notification.dto.EnvioSisobraProgressDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.EnvioSisobraProgressSnapshotService;
import br.com.ralronex.tributos.service.batch.enviosisobra.EnvioSisobraJobStarter;
import br.com.ralronex.tributos.service.sisobra.SisObraAlteraSituacaoService;
import br.com.ralronex.tributos.service.sisobra.SisObraAlvaraService;
import br.com.ralronex.tributos.service.sisobra.SisObraDSMService;
import br.com.ralronex.tributos.service.sisobra.SisObraHabiteseService;
import br.com.ralronex.tributos.service.sisobra.SisObraProfissaoService;
import br.com.ralronex.tributos.service.sisobra.SisObraServiceUtils;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sisobra")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@SuppressWarnings({"rawtypes", "unchecked"})
public class SisObraResource {

    private final SisObraAlvaraService sisObraAlvaraService;
    private final SisObraHabiteseService sisObraHabiteseService;
    private final SisObraAlteraSituacaoService sisObraAlteraSituacaoService;
    private final SisObraDSMService sisObraDSMService;
    private final SisObraProfissaoService sisObraProfissaoService;
    // Starts batch sends whenever a send request resolves to a number of documents other than one.
    private final EnvioSisobraJobStarter envioSisobraJobStarter;
    // Read only by the progress endpoint; it holds snapshots looked up by execution id.
    private final EnvioSisobraProgressSnapshotService envioSisobraProgressSnapshotService;
    // Used here only for the connection test.
    private final SisObraServiceUtils sisObraServiceUtils;
    // Supplies the principal entity; in this class only the connection test needs it.
    private final ContextService contextService;

    @PostMapping(path = "/testar-conexao")
    public ResponseEntity<TesteConexaoSisObraDTO> testarConexao() {
        // Takes no request input; the entity whose connection is tested comes from the context.
        return ResponseEntity.ok(sisObraServiceUtils.testarConexao(contextService.getEntidadePrincipal()));
    }

    @GetMapping(path = "/envio/progresso/{executionId}")
    public ResponseEntity<EnvioSisobraProgressDTO> getProgressoEnvio(@PathVariable Long executionId) {
        // An empty Optional yields 204 No Content rather than 404, and orElseGet builds that
        // response only when no snapshot exists.
        return envioSisobraProgressSnapshotService.findByExecutionId(executionId)
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.noContent().build());
    }

    @GetMapping(path = "/alvara/documentos")
    public ResponseEntity<Page<SisObraAlvaraDTO>> findDocumentoSisObraAlvara(FiltroSisObraDTO filtro,
                                                                             Pageable pageable) {
        // The filter is wrapped in the send request type, so listing and sending select documents
        // with the same criteria.
        return ResponseEntity.ok().body(
                sisObraAlvaraService.findResumoDocumentoSisObraAlvara(new DocumentosSisobraParaEnviarDTO(filtro), pageable));
    }

    @GetMapping(path = "/habite-se/documentos")
    public ResponseEntity<Page<SisObraHabiteseDTO>> findDocumentoSisObraHabitese(FiltroSisObraDTO filtro,
                                                                                 Pageable pageable) {
        return ResponseEntity.ok().body(
                sisObraHabiteseService.findResumoDocumentoSisObraHabitese(new DocumentosSisobraParaEnviarDTO(filtro), pageable));
    }

    @GetMapping(path = "/alteraSituacao/documentos")
    public ResponseEntity<Page<SisObraAlteraSituacaoDTO>> findDocumentoSisObraCancelamento(FiltroSisObraDTO filtro,
                                                                                           Pageable pageable) {
        return ResponseEntity.ok().body(
                sisObraAlteraSituacaoService.findResumoDocumentoSisObraCancelamento(new DocumentosSisobraParaEnviarDTO(filtro), pageable));
    }

    @PostMapping(path = "/alvara/enviar")
    public ResponseEntity<Long> enviarAlvara(@RequestBody DocumentosSisobraParaEnviarDTO documentos) {
        // The request is resolved into concrete documents first, so the size check below counts
        // real documents, not the raw selection.
        List<SisObraAlvaraDTO> documentosSisObra = sisObraAlvaraService.resolverDocumentosParaEnvio(documentos);
        // Exactly one document is sent in this request; any other size goes to the batch job.
        if (documentosSisObra.size() == 1) {
            // lancarSeErro is called on the send result before answering, so the empty 200 is
            // returned only if that call completes normally.
            sisObraAlvaraService.enviarAlvara(documentosSisObra.get(0)).lancarSeErro();
            return ResponseEntity.ok().build();
        }
        // 202 Accepted signals that sending continues in the background, with the job starter's
        // Long as the body.
        return ResponseEntity.accepted().body(envioSisobraJobStarter.lancarEnvioAlvara(documentosSisObra));
    }

    @PostMapping(path = "/habite-se/enviar")
    public ResponseEntity<Long> enviarHabitese(@RequestBody DocumentosSisobraParaEnviarDTO documentos) {
        // Same resolve-then-branch flow as the alvará send, using the habite-se service and job
        // launcher.
        List<SisObraHabiteseDTO> documentosSisObra = sisObraHabiteseService.resolverDocumentosParaEnvio(documentos);
        if (documentosSisObra.size() == 1) {
            sisObraHabiteseService.enviarHabitese(documentosSisObra.get(0)).lancarSeErro();
            return ResponseEntity.ok().build();
        }
        return ResponseEntity.accepted().body(envioSisobraJobStarter.lancarEnvioHabitese(documentosSisObra));
    }

    @PostMapping(path = "/alteraSituacao/enviar")
    public ResponseEntity<List<String>> enviarDocumentosSisObraAlteraSituacao(@RequestBody DocumentosSisobraParaEnviarDTO documentos) {
        // The current user is read from SecurityUtils and passed to the service; situation changes
        // are not split into single and batch paths.
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        // The list of strings returned by gravarDados is sent back with 200.
        return ResponseEntity.ok(sisObraAlteraSituacaoService.gravarDados(documentos, user));
    }

    @PostMapping(path = "/dsm/enviar")
    public ResponseEntity enviarDeclaracaoSemMovimento() {
        sisObraDSMService.enviarDeclaracaoSemMovimentos();
        // The raw ResponseEntity return type of this method is what the class-level rawtypes
        // suppression covers.
        return ResponseEntity.ok(HttpStatus.OK);
    }

    @GetMapping("/profissao")
    public ResponseEntity<Page<SisObraProfissao>> findAllProfissao(Pageable pageable) {
        // Returns the SisObraProfissao domain entities directly in the Page, not a DTO.
        return ResponseEntity.ok(sisObraProfissaoService.findAll(pageable));
    }

    @GetMapping(path = "/alvara/{id}/xml-enviado")
    public ResponseEntity<String> getXmlEnviadoAlvara(@PathVariable("id") Long id) {
        // Missing XML answers 204; orElse builds that fallback response even when a value is
        // present.
        return sisObraAlvaraService.getXmlEnviado(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.noContent().build());
    }

    @GetMapping(path = "/alvara/{id}/xml-retorno")
    public ResponseEntity<String> getXmlRetornoAlvara(@PathVariable("id") Long id) {
        return sisObraAlvaraService.getXmlRetorno(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.noContent().build());
    }

    @GetMapping(path = "/alvara/historico/{id}")
    public ResponseEntity<Page<SisObraAlvaraHistoricoDTO>> getHistoricoAlvara(@PathVariable("id") Long id,
                                                                              Pageable pageable) {
        // History is paged per document id using the request's paging parameters.
        return ResponseEntity.ok().body(sisObraAlvaraService.findHistoricoAlvara(id, pageable));
    }

    @GetMapping(path = "/habite-se/historico/{id}")
    public ResponseEntity<Page<SisObraHabiteseHistoricoDTO>> getHistoricoHabitese(@PathVariable("id") Long id,
                                                                                  Pageable pageable) {
        return ResponseEntity.ok().body(sisObraHabiteseService.findHistoricoHabitese(id, pageable));
    }

    @GetMapping(path = "/alteraSituacao/historico/{id}")
    public ResponseEntity<Page<SisObraAlteraSituacaoHistoricoDTO>> getHistoricoAlteraSituacao(@PathVariable("id") Long id,
                                                                                               Pageable pageable) {
        return ResponseEntity.ok().body(sisObraAlteraSituacaoService.findHistoricoAlteraSituacao(id, pageable));
    }

    @GetMapping(path = "/habite-se/{id}/xml-enviado")
    public ResponseEntity<String> getXmlEnviadoHabitese(@PathVariable("id") Long id) {
        // Same 204-on-empty pattern as the alvará XML endpoints, applied to habite-se.
        return sisObraHabiteseService.getXmlEnviado(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.noContent().build());
    }

    @GetMapping(path = "/habite-se/{id}/xml-retorno")
    public ResponseEntity<String> getXmlRetornoHabitese(@PathVariable("id") Long id) {
        return sisObraHabiteseService.getXmlRetorno(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.noContent().build());
    }

    @GetMapping(path = "/alteraSituacao/{id}/xml-enviado")
    public ResponseEntity<String> getXmlEnviadoAlteraSituacao(@PathVariable("id") Long id) {
        // Same pattern for situation-change documents, reading the XML that was sent.
        return sisObraAlteraSituacaoService.getXmlEnviado(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.noContent().build());
    }

    @GetMapping(path = "/alteraSituacao/{id}/xml-retorno")
    public ResponseEntity<String> getXmlRetornoAlteraSituacao(@PathVariable("id") Long id) {
        return sisObraAlteraSituacaoService.getXmlRetorno(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.noContent().build());
    }

    @PostMapping("/alvara/{id}/consultar-receita")
    public ResponseEntity<Void> consultarAlvaraReceita(@PathVariable Long id) {
        // The service signals failure by returning a message instead of throwing; null means the
        // check succeeded.
        String erro = sisObraAlvaraService.consultarReceita(id);
        if (erro != null) {
            // The service's own message becomes the EloValidationException text, so the caller
            // sees that wording.
            throw new EloValidationException(erro);
        }

        return ResponseEntity.ok().build();
    }

    @PostMapping("/habite-se/{id}/consultar-receita")
    public ResponseEntity<Void> consultarHabiteseReceita(@PathVariable Long id) {
        // Same null-means-success contract as the alvará revenue check.
        String erro = sisObraHabiteseService.consultarReceita(id);
        if (erro != null) {
            throw new EloValidationException(erro);
        }

        return ResponseEntity.ok().build();
    }


}
