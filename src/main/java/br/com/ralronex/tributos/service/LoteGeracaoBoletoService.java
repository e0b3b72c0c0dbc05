/*
 * Creates boleto generation lots and serves reads and situation updates on them. gerarLote saves
 * the lot header first to get its id, then links each distinct payment form to it, and finally has
 * the item repository insert the matching parcelas using that id and the filter text. Lookups of a
 * single lot go through buscarLote, which turns an unknown id into a not-found error. The item and
 * generated-boleto listings instead query their repositories directly by ids.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoleto;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoFormaPagamento;
import br.com.ralronex.tributos.dto.FormaPagamentoViewDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoGeradoViewDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoItemViewDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoRequest;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoViewDTO;
import br.com.ralronex.tributos.enums.SituacaoLoteBoleto;
import br.com.ralronex.tributos.repository.LoteGeracaoBoletoGeradoRepository;
import br.com.ralronex.tributos.repository.LoteGeracaoBoletoItemRepository;
import br.com.ralronex.tributos.repository.LoteGeracaoBoletoRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Boleto generation lots: creates a lot from a filter of open parcelas and the payment forms to
 * generate, and reads and updates its situation, items and generated boletos.
 */
@Service
public class LoteGeracaoBoletoService extends CrudService<LoteGeracaoBoleto, Long> {

    private final LoteGeracaoBoletoRepository loteGeracaoBoletoRepository;
    private final LoteGeracaoBoletoItemRepository loteGeracaoBoletoItemRepository;
    private final LoteGeracaoBoletoGeradoRepository loteGeracaoBoletoGeradoRepository;
    private final ContextService contextService;

    public LoteGeracaoBoletoService(LoteGeracaoBoletoRepository loteGeracaoBoletoRepository,
                                    LoteGeracaoBoletoItemRepository loteGeracaoBoletoItemRepository,
                                    LoteGeracaoBoletoGeradoRepository loteGeracaoBoletoGeradoRepository,
                                    ContextService contextService) {
        this.loteGeracaoBoletoRepository = loteGeracaoBoletoRepository;
        this.loteGeracaoBoletoItemRepository = loteGeracaoBoletoItemRepository;
        this.loteGeracaoBoletoGeradoRepository = loteGeracaoBoletoGeradoRepository;
        this.contextService = contextService;
    }

    /**
     * Creates a lot (situation LOTE_GERADO) of the main entity and current exercício with one item
     * per open parcela matching the filter and the payment forms chosen. The filter fields are all
     * required, at least one payment form is, and a filter matching no parcela rejects the lot
     * (nothing is kept). The reference date defaults to today.
     */
    @Transactional
    public LoteGeracaoBoleto gerarLote(LoteGeracaoBoletoRequest request, String usuario) {
        // The filter is built before any other check or save, and its text is handed unchanged to
        // the item insert below.
        String filtro = request.buildFiltro();
        if (Objects.isNull(request.getFormasPagamento()) || request.getFormasPagamento().isEmpty()) {
            throw new EloValidationException("Informe ao menos uma forma de pagamento.");
        }

        LoteGeracaoBoleto lote = new LoteGeracaoBoleto();
        // Entity and exercício come from the current context, never from the request.
        lote.setEntidade(contextService.getEntidadePrincipal().intValue());
        lote.setExercicio(contextService.getExercicioAtual().intValue());
        lote.setDataGeracao(LocalDate.now());
        lote.setDataReferencia(Optional.ofNullable(request.getDataReferencia()).orElseGet(LocalDate::now));
        lote.setUsuario(usuario);
        lote.setSituacaoLoteBoleto(SituacaoLoteBoleto.LOTE_GERADO);
        // The header is saved before the forms and items because both need its generated id.
        LoteGeracaoBoleto salvo = loteGeracaoBoletoRepository.save(lote);

        List<LoteGeracaoBoletoFormaPagamento> formas = new ArrayList<>();
        // Duplicate ids are dropped, so a request of [3, 3, 5] links two forms, not three.
        for (Long idFormaPagamento : request.getFormasPagamento().stream().distinct().toList()) {
            // find yields null for an unknown id, and that null becomes a validation error naming
            // the id.
            FormaPagamento formaPagamento = Optional.ofNullable(getEm().find(FormaPagamento.class, idFormaPagamento))
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Forma de pagamento %d não encontrada.", idFormaPagamento)));
            LoteGeracaoBoletoFormaPagamento forma = new LoteGeracaoBoletoFormaPagamento();
            forma.setLote(salvo);
            forma.setFormaPagamento(formaPagamento);
            getEm().persist(forma);
            formas.add(forma);
        }
        // Only the forms are attached to the returned entity; the items are written by the
        // repository and are not loaded into it.
        salvo.setFormasPagamento(formas);

        // The insert runs in the repository, keyed by the lot id, and returns how many parcelas it
        // added; zero is the only count rejected.
        int parcelas = loteGeracaoBoletoItemRepository.inserirParcelasNoLote(salvo.getId(), filtro);
        if (parcelas == 0) {
            throw new EloValidationException("Nenhuma parcela em aberto encontrada para os filtros informados.");
        }
        return salvo;
    }

    /** The lot with its payment forms; 404 for an unknown lot. */
    @Transactional(readOnly = true)
    public LoteGeracaoBoletoViewDTO findOneWithDetails(Long id) {
        LoteGeracaoBoleto lote = buscarLote(id);
        // A lot whose forms collection is null is shown with an empty list.
        List<FormaPagamentoViewDTO> formas = Optional.ofNullable(lote.getFormasPagamento()).orElseGet(List::of).stream()
                .map(LoteGeracaoBoletoFormaPagamento::getFormaPagamento)
                .map(forma -> new FormaPagamentoViewDTO(forma.getId(), forma.getDescricao(), forma.getTipoFormaPagamento()))
                .toList();
        return new LoteGeracaoBoletoViewDTO(lote.getId(), lote.getEntidade(), lote.getExercicio(), lote.getLote(),
                lote.getDataGeracao(), lote.getDataReferencia(), lote.getUsuario(), lote.getSituacaoLoteBoleto(), formas);
    }

    /**
     * The lot is not looked up first, so an unknown id gives an empty page rather than the 404 of
     * findOneWithDetails.
     */
    public Page<LoteGeracaoBoletoItemViewDTO> getItensByLote(Long id, Pageable pageable) {
        return loteGeracaoBoletoItemRepository.findByLoteId(id, pageable);
    }

    /**
     * The repository takes the item id first and the lot id second, so a boleto is listed only
     * when both match.
     */
    public List<LoteGeracaoBoletoGeradoViewDTO> getBoletosByItem(Long id, Long itemId) {
        return loteGeracaoBoletoGeradoRepository.findByItemIdAndLoteId(itemId, id);
    }

    public SituacaoLoteBoleto getSituacaoLoteBoleto(Long idLote) {
        return buscarLote(idLote).getSituacaoLoteBoleto();
    }

    /**
     * Any situation may be set, whatever the current one; an unknown lot fails with 404 before
     * anything changes.
     */
    @Transactional
    public void updateSituacaoLoteBoleto(Long idLote, SituacaoLoteBoleto situacao) {
        LoteGeracaoBoleto lote = buscarLote(idLote);
        lote.setSituacaoLoteBoleto(situacao);
        loteGeracaoBoletoRepository.save(lote);
    }

    /**
     * This is the shared lookup that turns a missing lot into a not-found RestException carrying
     * the id.
     */
    private LoteGeracaoBoleto buscarLote(Long id) {
        return loteGeracaoBoletoRepository.findById(id)
                .orElseThrow(() -> RestException.notFound(String.format("Lote de geração de boletos %d não encontrado.", id)));
    }
}
