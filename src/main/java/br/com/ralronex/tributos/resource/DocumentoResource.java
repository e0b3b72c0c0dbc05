/*
 * Exposes the document REST endpoints under /api/documentos. Each handler binds path, query and
 * body values, hands them to DocumentoService and wraps the result in a ResponseEntity.
 * Authenticity lookup is the one handler that consults three sources in turn: documents, boletos
 * through the repository, and installment agreements. Generation and editing both end by printing
 * the saved document. Generation also records an attendance history entry between those two steps.
 * The other handlers are single delegations whose errors come from the services.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoAutenticadoDTO;
import br.com.ralronex.tributos.dto.DocumentoAutocompleteDTO;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemComplementarDTO;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.RelatorioImpressaoDTO;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.projections.DocumentoProjection;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.apache.commons.lang3.RegExUtils;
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

import static java.util.Objects.nonNull;

@RestController
@RequestMapping("/api/documentos")
public class DocumentoResource extends ReadOnlyResource<Documento, Long> {
    private final DocumentoService documentoService;
    /**
     * Consulted only by getAutenticidade, as the second source after documents.
     */
    private final BoletoRepository bloquetoRepository;
    /**
     * Consulted only by getAutenticidade, as the third and last source.
     */
    private final ParcelamentoService parcelamentoService;
    /**
     * Used only by gerar, to log each generated document.
     */
    private final HistoricoAtendimentoService historicoAtendimentoService;

    /**
     * All four collaborators arrive through constructor injection, so the fields can stay final.
     */
    public DocumentoResource(
            DocumentoService documentoService,
            BoletoRepository bloquetoRepository,
            ParcelamentoService parcelamentoService,
            HistoricoAtendimentoService historicoAtendimentoService) {
        this.documentoService = documentoService;
        this.bloquetoRepository = bloquetoRepository;
        this.parcelamentoService = parcelamentoService;
        this.historicoAtendimentoService = historicoAtendimentoService;

    }

    /**
     * Validates an authenticity code against documents, then boletos, then installment agreements,
     * and answers 200 with the first non-null match. A code found in more than one source is
     * therefore reported from the earliest source in that order.
     */
    @GetMapping("/autenticidade/{codigovalidacao}")
    public ResponseEntity<DocumentoAutenticadoDTO> getAutenticidade(@PathVariable("codigovalidacao") String payload) {
        // Dots are stripped before any lookup, so a formatted code such as 12.34.56 is searched as
        // 123456 in all three sources.
        var codigo = RegExUtils.replaceAll(payload, "\\.", "");
        var documento = documentoService.getDocumentoByCodigoValidacao(codigo);
        if (nonNull(documento)) {
            return ResponseEntity.ok().body(documento.toDocumentoAutenticadoDTO());
        }

        var bloqueto = bloquetoRepository.findByCodigoValidacao(codigo);
        if (nonNull(bloqueto)) {
            return ResponseEntity.ok().body(bloqueto.toDocumentoAutenticadoDTO());
        }

        var parcelamento = parcelamentoService.findByCodigoValidacao(codigo);
        if (nonNull(parcelamento)) {
            return ResponseEntity.ok().body(parcelamento.toDocumentoAutenticadoDTO());
        }

        // No source matched, so the request ends in the not-found error raised by RestException.
        throw RestException.notFound();
    }

    /**
     * Spring routes here only when both the tipoCadastro and cadastroGeral query parameters are
     * present, and they are bound into CadastroGeralParams.
     */
    @GetMapping(params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<List<DocumentoProjection>> getListDocumentos(CadastroGeralParams params) {
        List<DocumentoProjection> listDto = loadListDocumentoDTO(params.getTipoCadastro(), params.getCadastroGeral());
        return ResponseEntity.ok().body(listDto);
    }

    /**
     * A null list from the service becomes a not-found error, while an empty list is still
     * returned with 200.
     */
    private List<DocumentoProjection> loadListDocumentoDTO(TipoCadastro tipoCadastro, Long cadastroGeral) {
        List<DocumentoProjection> listDto = documentoService.getListDocumentoDTO(tipoCadastro, cadastroGeral);
        return Optional.ofNullable(listDto).orElseThrow(RestException::notFound);
    }

    /**
     * The optional search text is passed on as an Optional, empty when the parameter is absent.
     * Page, size and sort come from the Pageable binding.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<DocumentoDTO>> findAllDocumentos(@RequestParam Optional<String> search, Pageable page) {
        return ResponseEntity.ok(documentoService.getDocumentos(search, page));
    }

    /**
     * A missing search becomes an empty string, whereas a missing tiposDocumento list reaches the
     * service as null.
     */
    @GetMapping("/autocomplete")
    public ResponseEntity<Page<DocumentoAutocompleteDTO>> autocomplete(
            @RequestParam(defaultValue = "") String search,
            @RequestParam(required = false) List<Long> tiposDocumento,
            Pageable pageable) {
        return ResponseEntity.ok(documentoService.findDocumentosForAutocomplete(search, tiposDocumento, pageable));
    }

    /**
     * Today's date from the server clock is passed as the reference date, so which documents count
     * as valid depends on the day the request runs.
     */
    @GetMapping("/cpf-cnpj/{cpfCnpj}")
    public ResponseEntity<Page<DocumentoDTO>> findDocumentosValidosByCpfCnpj(@PathVariable("cpfCnpj") String cpfCnpj,
                                                                              @RequestParam Optional<String> search,
                                                                              Pageable pageable) {
        return ResponseEntity.ok(documentoService.findAllDocumentoByCpfCnpj(cpfCnpj, LocalDate.now(), search, pageable));
    }

    /**
     * Path segments map in the order exercício, type, number, and the service's Long answer is
     * returned unchanged.
     */
    @GetMapping("/exists/{exercicio}/{tipoDocumento}/{documento}")
    public ResponseEntity<Long> existsByExercicioAndTipoDocumentoAndDocumento(@PathVariable("exercicio") Long exercicio,
                                                                      @PathVariable("tipoDocumento") Long tipoDocumento,
                                                                      @PathVariable("documento") Long documento) {
        return ResponseEntity.ok(documentoService.existsByEntidadeAndExercicioAndTipoDocumentoAndDocumento(
                exercicio, tipoDocumento, documento));
    }

    /**
     * Prints an existing document with the flag FALSE, the same value gerar passes; only editar
     * passes TRUE.
     */
    @PostMapping("/imprimir/{id}")
    public ResponseEntity<ImpressaoDTO> imprimirDocumento(@PathVariable("id") Long id,
                                                          @RequestBody RelatorioImpressaoDTO relatorioImpressao) throws IOException {
        return ResponseEntity.ok(documentoService.imprimirDocumento(id, relatorioImpressao, Boolean.FALSE));
    }

    /**
     * Returns the stored-file descriptor that the service resolves for the document id.
     */
    @PostMapping("/documento-idS3/{id}")
    public ResponseEntity<ArquivoDTO> findIdS3Document(@PathVariable("id") Long id) {
        return ResponseEntity.ok(documentoService.findArquivoS3(id));
    }

    /**
     * Responds 204 with no body once the service has updated the document's signed URL.
     */
    @PutMapping("/signed/{id}")
    public ResponseEntity<Void> updateSignedDocumento(@PathVariable("id") Long id) {
        documentoService.updateDocumentoWithUrlDocumentoSigned(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * Batch form of the signed update: the body is a JSON array of ids, and the response is the id
     * list the service returns.
     */
    @PutMapping("/signed-lote")
    public ResponseEntity<List<Long>> updateSignedDocumentosEmLote(@RequestBody List<Long> ids) {
        return ResponseEntity.ok(documentoService.updateDocumentosWithUrlDocumentoSigned(ids));
    }

    /**
     * The storage key arrives as a single path segment, so a key containing an unencoded slash
     * cannot reach this handler.
     */
    @GetMapping("/{urlDownloadS3}/download-signed-document")
    public ResponseEntity<String> printUrlSignedDocumentoPdf(@PathVariable String urlDownloadS3) {
        return ResponseEntity.ok(documentoService.printUrlSignedDocumentoPdf(urlDownloadS3));
    }

    @GetMapping("/documento-resumo/{id}")
    public ResponseEntity<DocumentoDTO> findDocumentoById(@PathVariable("id") Long id) {
        return ResponseEntity.ok(documentoService.findDocumentoById(id));
    }

    /**
     * Cancelling, reactivating and changing the situação all take the same SituacaoDocumentoDTO
     * body. Each converts the entity the service returns with DocumentoDTO.from.
     */
    @PutMapping("/{id}/cancelar")
    public ResponseEntity<DocumentoDTO> cancelarDocumento(@PathVariable("id") Long id,
                                                          @RequestBody SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        var documento = documentoService.cancelarDocumento(id, cancelamentoDocumentoDTO);
        return ResponseEntity.ok(DocumentoDTO.from(documento));
    }

    @PutMapping("/{id}/reativar")
    public ResponseEntity<DocumentoDTO> reativarDocumento(@PathVariable("id") Long id,
                                                          @RequestBody SituacaoDocumentoDTO reativacaoDocumentoDTO) {
        var documento = documentoService.reativarDocumento(id, reativacaoDocumentoDTO);
        return ResponseEntity.ok(DocumentoDTO.from(documento));
    }

    @PutMapping("/{id}/situacao")
    public ResponseEntity<DocumentoDTO> alterarSituacaoDocumento(@PathVariable("id") Long id,
                                                                 @RequestBody SituacaoDocumentoDTO dto) {
        var documento = documentoService.updateSituacaoAndSave(id, dto);
        return ResponseEntity.ok(DocumentoDTO.from(documento));
    }

    @GetMapping("/{id}/completo")
    public ResponseEntity<DocumentoGenericoDTO> findDocumentoCompletoById(@PathVariable("id") Long id) {
        return ResponseEntity.ok(documentoService.findDocumentoCompletoById(id));
    }

    @PostMapping("/{tipoDocumento}/gerar")
    public ResponseEntity<ImpressaoDTO> gerar(@PathVariable("tipoDocumento") Long tipoDocumento,
                                              @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO,
                                              @RequestParam(defaultValue = "false") boolean confirmarDebitoPendente) throws IOException {
        var documentoDTO = documentoService.gerar(documentoGenericoDTO, TipoDocumentoEnum.fromValue(tipoDocumento), confirmarDebitoPendente);

        // The history text is built from the generated document: type 3, number 12 and exercício 7
        // give "Documento tipo 3 numero 12/7 gerado."
        historicoAtendimentoService.createHistoricoAtendimento(String.format(
                "Documento tipo %s numero %s/%s gerado.",
                documentoDTO.getTipoDocumento(),
                documentoDTO.getDocumento(),
                documentoDTO.getExercicio()), TipoAcaoAtendimento.GERACAO_DOCUMENTO);
        // Printing uses the id of the newly saved document but takes the print settings from the
        // request body, with the flag FALSE.
        return ResponseEntity.ok(documentoService.imprimirDocumento(documentoDTO.getId(),
                documentoGenericoDTO.getRelatorioImpressao(), Boolean.FALSE));
    }

    /**
     * Editing saves first and then reprints with the flag TRUE, the only handler that passes it.
     * Unlike gerar, it writes no history entry.
     */
    @PutMapping("/{id}/editar")
    public ResponseEntity<ImpressaoDTO> editar(@PathVariable("id") Long id,
                                               @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
        var documentoDTO = documentoService.editar(id, documentoGenericoDTO);
        return ResponseEntity.ok(documentoService.imprimirDocumento(documentoDTO.getId(),
                documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
    }

    /**
     * POST lets the search criteria travel in the body, and the numeric type in the path is
     * converted through TipoDocumentoEnum.fromValue.
     */
    @PostMapping("/{tipoDocumento}/valores-iniciais")
    public ResponseEntity<DocumentoGenericoDTO> getInitialValuesCadastro(@PathVariable("tipoDocumento") Long tipoDocumento,
                                                                         @RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return ResponseEntity.ok(documentoService.getInitialValues(documentoSearchInitialValuesDTO,
                TipoDocumentoEnum.fromValue(tipoDocumento)));
    }

    @PostMapping("/itens/complementares")
    public ResponseEntity<List<DocumentoCertidaoItemComplementarDTO>> buildItensComplementares(@RequestBody List<DocumentoCertidaoItemDTO> itens) {
        return ResponseEntity.ok(documentoService.buildItensComplementares(itens));
    }

    /**
     * A stored legacy PDF is sent inline with a filename built from the id, so id 42 downloads as
     * documento_42.pdf. An empty Optional from the service yields 404 with no body.
     */
    @GetMapping("/{id}/impressao-legado")
    public ResponseEntity<byte[]> getImpressaoLegado(@PathVariable("id") Long id) {
        return documentoService.getArquivoLegado(id).map(arquivo ->
                        ResponseEntity.ok()
                                .header("Content-Type", "application/pdf")
                                .header("Content-Disposition", "inline; filename=\"documento_" + id + ".pdf\"")
                                .body(arquivo))
                .orElseGet(() -> ResponseEntity.notFound().build());
    }


}
