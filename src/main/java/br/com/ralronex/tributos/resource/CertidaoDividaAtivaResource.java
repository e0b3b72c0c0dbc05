/*
 * Exposes the HTTP API under /api/certidoes-divida-ativa for active-debt certificates (CDAs):
 * summary, search, cancellation, signing preparation, printing, legal-basis and number updates,
 * protest, debt inclusion and item/installment update history. Each handler delegates to an
 * injected service or starter and wraps the result in a ResponseEntity, or writes a PDF straight
 * into the servlet response. The batch item/installment update is start-then-poll: the async PUT
 * returns an executionId, and the progress GET takes that id.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitosCdaDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.certidaodividaativa.AtualizaNumeroProcessoJudicialDTO;
import br.com.ralronex.tributos.dto.certidaodividaativa.ImpressaoExtratoCdaDTO;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AssinaturaCdaLoteItemDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensEmLoteDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasCdaHistoricoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasCdaOcorrenciaDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.dto.documento.cda.CancelamentoCdaEmLoteDTO;
import br.com.ralronex.tributos.notification.dto.AtualizaItensParcelasCdaProgressDTO;
import br.com.ralronex.tributos.service.ArquivoUnicoService;
import br.com.ralronex.tributos.service.AtualizaItensParcelasCdaProgressSnapshotService;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.batch.cda.AtualizaItensParcelasCdaJobStarter;
import br.com.ralronex.tributos.service.batch.cda.CancelamentoCdaEmLoteJobStarter;
import br.com.ralronex.tributos.service.documento.cda.AtualizaItensParcelasCdaHistoricoService;
import br.com.ralronex.tributos.service.documento.cda.GeraCertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@Slf4j
@RestController
@RequestMapping("/api/certidoes-divida-ativa")
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class CertidaoDividaAtivaResource {

    private final CertidaoDividaAtivaService certidaoDividaAtivaService;
    /**
     * Another controller, reused so a generated report can be rendered directly into the servlet
     * response.
     */
    private final RelatorioResource relatorioResource;
    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final DocumentoService documentoService;
    private final ArquivoUnicoService arquivoUnicoService;
    private final GeraCertidaoDividaAtivaService geraCertidaoDividaAtivaService;
    private final AiseRelatorioService aiseRelatorioService;
    private final CancelamentoCdaEmLoteJobStarter cancelamentoCdaEmLoteJobStarter;
    private final AtualizaItensParcelasCdaJobStarter atualizaItensParcelasCdaJobStarter;
    private final AtualizaItensParcelasCdaProgressSnapshotService atualizaItensParcelasCdaProgressSnapshotService;
    private final AtualizaItensParcelasCdaHistoricoService atualizaItensParcelasCdaHistoricoService;


    @GetMapping("/{id}/resumo")
    public ResponseEntity<DocumentoDTO> findDocumentosDividaAtiva(@PathVariable("id") Long id) {
        return ResponseEntity.ok(certidaoDividaAtivaService.findDocumentosDividaAtiva(id));
    }

    /**
     * Runs read-write, so the cancellation made by the service commits when the handler returns; a
     * runtime exception rolls it back.
     */
    @Transactional
    @PutMapping("{id}/cancelar")
    public ResponseEntity<DocumentoDTO> cancelarCda(@PathVariable Long id, @RequestBody SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        return ResponseEntity.ok(certidaoDividaAtivaService.cancelarCda(id, cancelamentoDocumentoDTO));
    }

    /**
     * Although mapped as GET, it runs read-write because the service saves the certificate file
     * and returns the resulting ArquivoDTO.
     */
    @Transactional
    @GetMapping("/{id}/salvar-unico")
    public ResponseEntity<ArquivoDTO> salvarArquivoUnico(@PathVariable Long id) {
        return ResponseEntity.ok(certidaoDividaAtivaService.saveArquivoUnico(id));
    }

    /**
     * Takes CDA ids and returns the service's list of AssinaturaCdaLoteItemDTO for signing.
     */
    @Transactional
    @PostMapping("/assinar-lote")
    public ResponseEntity<List<AssinaturaCdaLoteItemDTO>> prepararAssinaturaEmLote(@RequestBody List<Long> ids) {
        return ResponseEntity.ok(certidaoDividaAtivaService.prepararAssinaturaEmLote(ids));
    }

    /**
     * Same reply type as /assinar-lote, but the body holds batch ids instead of CDA ids.
     */
    @Transactional
    @PostMapping("/assinar-lote/por-lotes")
    public ResponseEntity<List<AssinaturaCdaLoteItemDTO>> prepararAssinaturaPorLotes(@RequestBody List<Long> idsLote) {
        return ResponseEntity.ok(certidaoDividaAtivaService.prepararAssinaturaPorLotes(idsLote));
    }

    /**
     * Returns the signed file's download URL as a plain string body, not the file itself.
     */
    @GetMapping("/{id}/download-assinada")
    public ResponseEntity<String> downloadCertidaoAssinada(@PathVariable Long id) {
        return ResponseEntity.ok(documentoService.getUrlDownloadArquivoAssinado(id));
    }

    /**
     * Looks the CDA up by exercise and number and returns raw PDF bytes; unlike /{id}/imprimir it
     * sets no response headers itself.
     */
    @GetMapping("/imprimir-by-cda-exercicio")
    public byte[] imprimirByCdaAndExercicio(@RequestParam("cda") Long cda,
                                    @RequestParam("exercicio") Long exercicio) {
        Documento documento = documentoService.getCdaByExercicioDocumento(exercicio, cda);
        // With no stored file id the certificate is rendered on the fly from the document data;
        // otherwise the stored PDF is downloaded from the file service.
        if (documento.getIdArquivoUnico() == null) {
            ImprimirRelatorioDTO imprimirRelatorioDTO = certidaoDividaAtivaService.buildImpressaoCDA(documento);
            return aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);
        }
        return arquivoUnicoService.baixarPDF(documento.getIdArquivoUnico());
    }

    @GetMapping("/{id}/imprimir")
    public void getImpirimirCertidoesDividaAtiva(@PathVariable Long id, HttpServletResponse response) throws IOException {
        Documento documento = documentoService.findOne(id);
        if (documento.getIdArquivoUnico() == null) {
            ImprimirRelatorioDTO imprimirRelatorioDTO = certidaoDividaAtivaService.buildImpressaoCDA(documento);
            // The report resource writes the rendered output into the response itself, so nothing
            // is returned here.
            relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
        } else {
            // The whole PDF is held in memory so its length can be set as Content-Length before
            // the bytes are written.
            byte[] arquivoPDF = arquivoUnicoService.baixarPDF(documento.getIdArquivoUnico());
            // inibe o cache de navegador sobre o arquivo requisitado
            response.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
            // proxy = 0
            response.setHeader("Expires", "0");
            // compatibilidade com http 1.0
            response.setHeader("Pragma", "no-cache");
            // tipo do arquivo, para que o navegador carregue pdf de stream
            response.setContentType("application/pdf");
            // tamanho do arquivo, para que o navegador controle o progresso do download
            response.setContentLength(arquivoPDF.length);
            // usar o outputStream para evitar problemas de fluxo de caracteres
            response.getOutputStream().write(arquivoPDF);
        }
    }

    @GetMapping("/{id}/fundamento-legal-divergente")
    public ResponseEntity<Boolean> isFundamentoLegalDivergente(@PathVariable Long id) {
        return ResponseEntity.ok(certidaoDividaAtivaService.fundamentoLegalDivergente(id));
    }

    @Transactional
    @PutMapping("/{id}/fundamento-legal")
    public ResponseEntity<Void> atualizarFundamentoLegal(@PathVariable Long id, @RequestParam(required = false) Long idFundamentoLegalCda) {
        certidaoDividaAtivaService.atualizarFundamentoLegal(id, idFundamentoLegalCda);
        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/search")
    public ResponseEntity<Page<DocumentoDTO>> findAllDocumentoDividaAtiva(@RequestParam Optional<String> search, Pageable page) {
        return ResponseEntity.ok(certidaoDividaAtivaService.getDocumentos(search, page));
    }

    /**
     * Synchronous single-CDA counterpart of the async batch update. The DTO is bean-validated
     * before the service's with-history update runs, and success returns 204 with no body.
     */
    @Transactional
    @PutMapping("/{id}/atualiza-itens-parcelas")
    public ResponseEntity<Void> atualizaItensParcelas(
            @PathVariable Long id,
            @Valid @RequestBody AtualizaItensParcelasDTO dto
    ) {
        certidaoDividaAtivaService.atualizaItensParcelasComHistorico(id, dto);
        return ResponseEntity.noContent().build();
    }

    /**
     * Inicia o job assíncrono de atualização de itens/parcelas em lote para CDAs.
     * Retorna 202 Accepted com o executionId. Consulte o progresso via GET /atualiza-itens-parcelas/progresso/{executionId}.
     * Não usa transação na request.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    @PutMapping("/atualiza-itens-async")
    public ResponseEntity<Map<String, Long>> atualizaItensAsync(@RequestBody AtualizaItensEmLoteDTO dto) {
        // The starter returns a JobExecution whose id is the key the progress endpoint polls with.
        try {
            JobExecution execution = atualizaItensParcelasCdaJobStarter.startJob(dto);
            return ResponseEntity.accepted().body(Map.of("executionId", execution.getId()));
        } catch (EloValidationException e) {
            log.debug("Erro ao iniciar o processamento em lote com dto:{}", dto);
            log.error("Erro ao iniciar o processamento em lote", e);
            throw new EloValidationException("Erro ao iniciar o processamento em lote: " + e.getMessage());
        } catch (Exception e) {
            log.debug("Erro ao iniciar job de atualização de itens/parcelas com dto: {}", dto);
            log.error("Erro ao iniciar job de atualização de itens/parcelas em lote", e);
            throw new ResponseStatusException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    "Erro ao iniciar o processamento em lote: " + e.getMessage()
            );
        }
    }

    /**
     * Retorna o último progresso conhecido do job assíncrono de atualização de itens/parcelas,
     * ou 204 No Content quando não há progresso registrado.
     */
    @GetMapping("/atualiza-itens-parcelas/progresso/{executionId}")
    public ResponseEntity<AtualizaItensParcelasCdaProgressDTO> getProgressoAtualizaItensParcelas(
            @PathVariable Long executionId) {
        // A present snapshot maps to 200 with the DTO, and an empty Optional maps to 204.
        return atualizaItensParcelasCdaProgressSnapshotService.findByExecutionId(executionId)
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.noContent().build());
    }

    @Transactional
    @PostMapping("/avulsa")
    public ResponseEntity<Documento> saveCertidaoDividaAtivaAvulsa(@RequestBody @Valid CertidaoDividaAtivaAvulsaDTO certidaoDividaAtivaAvulsaDTO) {
        return ResponseEntity.ok(geraCertidaoDividaAtivaService.gerarCertidaoDividaAtivaAvulsa(certidaoDividaAtivaAvulsaDTO));
    }

    @GetMapping("/verifica-cda-existente")
    public ResponseEntity<Boolean> existsDocumentoCDA(@RequestParam Long numero, @RequestParam Long exercicio) {
        // True when a CDA with this number and exercise already exists.
        return ResponseEntity.ok(documentoService.existsDocumentoCDA(numero, exercicio));
    }

    @Transactional
    @PostMapping("/protestar-cda/{idCda}")
    public ResponseEntity<Protesto> protestarCda(@PathVariable Long idCda) {
        return ResponseEntity.ok(certidaoDividaAtivaService.protestarCda(idCda));
    }

    /**
     * The path has no leading slash; Spring resolves it under the class mapping as
     * /incluir-debitos. Success replies 204.
     */
    @Transactional
    @PostMapping("incluir-debitos")
    public ResponseEntity<Void> incluiDebitosCda(@RequestBody DebitosCdaDTO debitos) {
        geraCertidaoDividaAtivaService.incluiDebitosCda(debitos);
        return ResponseEntity.noContent().build();
    }

    @Transactional
    @PutMapping("/{id}/numero-paf")
    public ResponseEntity<DocumentoDTO> atualizarNumeroPaf(
            @PathVariable Long id,
            @RequestBody(required = false) String numeroPaf
    ) {
        Documento documento = certidaoDividaAtivaService.atualizarNumeroPaf(id, numeroPaf);
        return ResponseEntity.ok(DocumentoDTO.from(documento));
    }

    @PutMapping("/numero-processo-judicial")
    public ResponseEntity<Void> atualizarNumeroProcessoJudicial(@RequestBody AtualizaNumeroProcessoJudicialDTO dto) {
        // Replies 202 Accepted once the service call returns, with no body.
        certidaoDividaAtivaService.atualizaNumeroProcessoJudicial(dto);
        return ResponseEntity.accepted().build();
    }

    /**
     * Starts the batch cancellation job outside any transaction and replies 202. Unlike the async
     * item update, it returns no execution id.
     */
    @PostMapping("/cancelar-em-lote")
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public ResponseEntity<Void> cancelarEmLote(@RequestBody @Valid CancelamentoCdaEmLoteDTO dto) {
        cancelamentoCdaEmLoteJobStarter.startJob(dto);
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/imprimir-extrato")
    public void imprimirExtrato(
            @RequestBody ImpressaoExtratoCdaDTO filtro,
            HttpServletResponse response
    ) throws IOException {
        var arquivo = certidaoDividaAtivaService.imprimirExtrato(filtro);
        // A null file from the service becomes 400; otherwise ResponseUtils writes the PDF under
        // the name extrato-cda.pdf.
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar extrato");
        }
        ResponseUtils.writePdfToResponse(response, arquivo, "extrato-cda.pdf");
    }

    /**
     * History pages come in three forms: by batch, by document, and the occurrences of one history
     * entry. Each passes the Pageable straight to the history service.
     */
    @GetMapping("/lote/{idLote}/historico-atualizacao-itens")
    public ResponseEntity<Page<AtualizaItensParcelasCdaHistoricoDTO>> getHistoricoAtualizacaoItensByLote(
            @PathVariable Long idLote,
            Pageable pageable
    ) {
        return ResponseEntity.ok(atualizaItensParcelasCdaHistoricoService.getHistoricoByLote(idLote, pageable));
    }

    @GetMapping("/{idDocumento}/historico-atualizacao-itens")
    public ResponseEntity<Page<AtualizaItensParcelasCdaHistoricoDTO>> getHistoricoAtualizacaoItensByDocumento(
            @PathVariable Long idDocumento,
            Pageable pageable
    ) {
        return ResponseEntity.ok(atualizaItensParcelasCdaHistoricoService.getHistorico(idDocumento, pageable));
    }

    @GetMapping("/historico-atualizacao-itens/{idHistorico}/ocorrencias")
    public ResponseEntity<Page<AtualizaItensParcelasCdaOcorrenciaDTO>> getOcorrenciasHistoricoAtualizacaoItens(
            @PathVariable Long idHistorico,
            Pageable pageable
    ) {
        return ResponseEntity.ok(atualizaItensParcelasCdaHistoricoService.getOcorrencias(idHistorico, pageable));
    }

}
