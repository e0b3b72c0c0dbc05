/*
 * Exposes petition documents over REST: paged and id-only searches, a summary and a printout per
 * petition, listings of executions and their items, and several cancellation flows (single,
 * listed, batch job and extinct process), plus reverting a send to the procuradoria. The two
 * search endpoints build a filter that always starts with the PETICAO_DIVIDA_ATIVA type code and
 * append the client's search in parentheses before calling DocumentoService. Most other endpoints
 * pass path ids or bodies straight to DocumentoPeticaoService. Printing goes through
 * RelatorioResource, which writes into the servlet response.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.CancelarMultiPeticoesDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoItemPeticaoDTO;
import br.com.ralronex.tributos.dto.ErroCancelarPeticaoDTO;
import br.com.ralronex.tributos.dto.ExtinguirProcessoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.PeticaoProcuradoriaDTO;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CancelamentoPeticaoEmLoteDTO;
import br.com.ralronex.tributos.dto.documento.peticao.ExecucaoPeticaoResponseDTO;
import br.com.ralronex.tributos.service.DocumentoPeticaoService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.batch.peticao.CancelamentoPeticaoEmLoteJobStarter;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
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

/**
 * The class-level transaction wraps every endpoint by default; cancelarEmLote opts out with
 * NOT_SUPPORTED.
 */
@RestController
@RequestMapping("/api/peticoes")
@Transactional
public class DocumentoPeticaoResource {

    private final DocumentoPeticaoService documentoPeticaoService;
    private final RelatorioResource relatorioResource;
    private final DocumentoService documentoService;
    private final CancelamentoPeticaoEmLoteJobStarter cancelamentoPeticaoEmLoteJobStarter;

    public DocumentoPeticaoResource(DocumentoPeticaoService documentoPeticaoService, RelatorioResource relatorioResource,
                                    DocumentoService documentoService, CancelamentoPeticaoEmLoteJobStarter cancelamentoPeticaoEmLoteJobStarter) {
        this.documentoPeticaoService = documentoPeticaoService;
        this.relatorioResource = relatorioResource;
        this.documentoService = documentoService;
        this.cancelamentoPeticaoEmLoteJobStarter = cancelamentoPeticaoEmLoteJobStarter;
    }

    /**
     * The petition document type is always the first condition, and any client search is ANDed
     * after it in parentheses. For example, with a type code of 7 and a search of numero==10, the filter is
     * "tipoDocumento == 7 and (numero==10)".
     */
    @GetMapping
    public ResponseEntity<Page<DocumentoDTO>> findAll(@RequestParam Optional<String> search, final Pageable page) {
        String searchFilter =
                String.format("tipoDocumento == %d", TipoDocumentoEnum.PETICAO_DIVIDA_ATIVA.getCodigo());
        if (search.isPresent()) {
            // Rejecting unbalanced parentheses keeps the client text inside the wrapping pair, so
            // it cannot close the pair early and change how the fixed type condition combines with
            // the rest. The same check guards the id search below.
            if (!RsqlUtils.isParentesesBalanceados(search.get())) {
                throw new EloValidationException("Filtro de pesquisa inválido.");
            }
            searchFilter = searchFilter.concat(" and (").concat(search.get()).concat(")");
        }
        return ResponseEntity.ok(documentoService.getDocumentosPeticoesComCDA(Optional.of(searchFilter), page));

    }

    /**
     * Returns only ids and adds cancelado == false so cancelled petitions are left out. With a
     * type code of 7 and a search of numero==10, the filter is "tipoDocumento == 7  and  cancelado
     * == false and (numero==10)".
     */
    @GetMapping("/ids-check-all")
    public ResponseEntity<List<Long>> findAllIdsPeticoesAtivasParaCheckAll(
            @RequestParam Optional<String> search) {
        String searchFilter =
                String.format("tipoDocumento == %d  and  cancelado == false",
                        TipoDocumentoEnum.PETICAO_DIVIDA_ATIVA.getCodigo());
        if (search.isPresent()) {
            if (!RsqlUtils.isParentesesBalanceados(search.get())) {
                throw new EloValidationException("Filtro de pesquisa inválido.");
            }
            searchFilter = searchFilter.concat(" and (").concat(search.get()).concat(")");
        }
        return ResponseEntity.ok(documentoService.getIdsPeticoesAtivasParaCheckall(Optional.of(searchFilter)));

    }

    /**
     * Looks up one petition by its path id and returns it as a DocumentoDTO.
     */
    @GetMapping("/{id}/resumo")
    public ResponseEntity<DocumentoDTO> findDocumentosDividaAtiva(@PathVariable("id") Long id) {
        return ResponseEntity.ok(documentoPeticaoService.findPeticaoDividaAtiva(id));
    }

    /**
     * Cancels one petition by passing its id, with the body describing the new situation, to the
     * service, and returns the petition the service gives back.
     */
    @Transactional
    @PutMapping("/{id}/cancelar")
    public ResponseEntity<DocumentoDTO> cancelarPeticao(@PathVariable Long id,
                                                        @RequestBody SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        return ResponseEntity.ok(documentoPeticaoService.cancelarPeticao(id, cancelamentoDocumentoDTO));
    }

    /**
     * Nothing is returned as a value. The service first builds the report request for the
     * petition, then RelatorioResource writes the printout into the servlet response, which is why
     * IOException can escape.
     */
    @GetMapping("/{id}/imprimir-peticao-divida-ativa")
    public void getImprimirPeticoesDividaAtiva(@PathVariable Long id, final HttpServletResponse response)
            throws IOException {
        ImprimirRelatorioDTO imprimirRelatorioDTO = documentoPeticaoService.buildImpressaoPeticaoDTO(id);
        relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
    }

    /**
     * Here search is a required request parameter and goes to the service as given, without the
     * type prefix or the parentheses check used by findAll.
     */
    @GetMapping("/execucoes")
    public ResponseEntity<Page<ExecucaoPeticaoResponseDTO>> findAllAtivas(@RequestParam("search") String search,
                                                                           final Pageable page) {
        return ResponseEntity.ok(documentoService.getDocumentosExecucoesAtivas(search, page));
    }

    /**
     * Lists the DocumentoItemPeticaoDTO entries the service finds for the petition with this id.
     */
    @GetMapping("/execucoes/{id}/certidoes-divida-ativa")
    public ResponseEntity<List<DocumentoItemPeticaoDTO>> findDocumentosDividaAtivaExecucoes(
            @PathVariable("id") Long id) {
        return ResponseEntity.ok(documentoPeticaoService.findDividaAtivaPorPeticao(id));
    }

    /**
     * Cancels the listed petitions within this request and returns the ErroCancelarPeticaoDTO list
     * the service produces; compare cancelar-em-lote, which only starts a job.
     */
    @PutMapping("/cancelar")
    public ResponseEntity<List<ErroCancelarPeticaoDTO>> cancelarPeticaoEmLote(
            @RequestBody CancelarMultiPeticoesDTO cancelarPeticaoEmLote) {
        return ResponseEntity.ok(documentoPeticaoService.cancelarPeticaoEmLote(cancelarPeticaoEmLote));
    }

    /**
     * NOT_SUPPORTED suspends the class-level transaction, so the job is started outside it. The
     * reply is 202 Accepted with no body once startJob returns.
     */
    @PostMapping("/cancelar-em-lote")
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public ResponseEntity<Void> cancelarEmLote(@RequestBody @Valid CancelamentoPeticaoEmLoteDTO dto) {
        cancelamentoPeticaoEmLoteJobStarter.startJob(dto);
        return ResponseEntity.accepted().build();
    }

    /**
     * Passes the given petitions to the service to revert their send to the procuradoria, and
     * returns the list the service gives back.
     */
    @PutMapping("/revert-procuradoria")
    public ResponseEntity<List<PeticaoProcuradoriaDTO>> revertEnvioPeticoes(
            @RequestBody List<PeticaoProcuradoriaDTO> peticoes) {
        return ResponseEntity.ok(documentoPeticaoService.revertEnvioPeticoes(peticoes));
    }

    /**
     * Cancels petitions for an extinguished process as the body describes, and answers 204 with no
     * body.
     */
    @Transactional
    @PutMapping("/extinguir-processo")
    public ResponseEntity<Void> cancelarPeticaoProcessoExtinto(@RequestBody ExtinguirProcessoDTO dto) {
        documentoPeticaoService.cancelarPeticaoProcessoExtinto(dto);
        return ResponseEntity.noContent().build();
    }
}
