/*
 * Generates boletos for a single item of a LoteGeracaoBoleto, producing one boleto for each
 * payment form configured on the lot that the item does not have yet. gerarBoletosParaOItem marks
 * the item GERANDO_BOLETO, then builds a GeraBoletoDTO for each pending form and hands it to
 * GeraBoletoService. A failure in one form is recorded and the loop moves on to the next. After
 * the loop it derives the item's situation, saves the item and may move the lot to GERANDO_BOLETO.
 * Because forms that already have a boleto are skipped, running it again only retries the missing
 * ones. The class also maps generated boletos to view DTOs and passes two queries through to the
 * repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoleto;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoFormaPagamento;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoGerado;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoItem;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoGeradoViewDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoRequest;
import br.com.ralronex.tributos.dto.ParcelaGeracaoBoletoDTO;
import br.com.ralronex.tributos.enums.SituacaoGeracaoBoleto;
import br.com.ralronex.tributos.enums.SituacaoLoteBoleto;
import br.com.ralronex.tributos.repository.LoteGeracaoBoletoItemRepository;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class LoteGeracaoBoletoItemService extends CrudService<LoteGeracaoBoletoItem, Long> {

    private final ContextService contextService;
    private final GeraBoletoService geraBoletoService;
    private final LoteGeracaoBoletoItemRepository loteGeracaoBoletoItemRepository;
    private final LoteGeracaoBoletoService loteGeracaoBoletoService;

    @Transactional
    public List<LoteGeracaoBoletoGerado> gerarBoletosParaOItem(Long idItem) {
        LoteGeracaoBoletoItem item = findOne(idItem);
        return gerarBoletosParaOItem(item);
    }

    @Transactional
    public List<LoteGeracaoBoletoGerado> gerarBoletosParaOItem(LoteGeracaoBoletoItem item) {
        // The item is saved as GERANDO_BOLETO before any form is tried; atualizaSituacaoItem later
        // replaces this situation only in the cases it handles.
        setStatusNoItem(item, SituacaoGeracaoBoleto.GERANDO_BOLETO);

        var parcelaId = item.getParcela().getId();
        log.debug("Gerando boleto para o débito exercicio {}, tipoCadastro {}, cadastroGeral {}, divida {}, subDivida {}, parcela {}",
                parcelaId.getExercicio(),
                parcelaId.getTipoCadastro(),
                parcelaId.getCadastroGeral(),
                parcelaId.getDivida(),
                parcelaId.getSubDivida(),
                parcelaId.getParcela());

        // Holds one line for each failed form; whether it is empty decides between the error
        // situations and BOLETO_GERADO.
        StringBuilder errorMessages = new StringBuilder();

        // Catching every exception per form means one failing form does not stop the others, and
        // its message is kept on the item.
        for (FormaPagamento formaPagamento : getFormasPagamentoParaGerarBoleto(item)) {
            try {
                log.debug("Gerando boleto para o item {} e forma pagamento {}", item.getId(), formaPagamento.getDescricao());
                // Every form uses the lot's dataReferencia, not a date of its own.
                var boletoGerado = gerarBoleto(item, item.getLote().getDataReferencia(), formaPagamento);
                item.addBoleto(boletoGerado);
            } catch (Exception e) {
                log.error("Erro ao gerar boleto para o item {} e forma pagamento {}", item.getId(), formaPagamento.getDescricao(), e);
                errorMessages.append(String.format("Não foi possível gerar boleto para a forma de pagamento %s. Motivo: %s",
                        formaPagamento.getDescricao(), e.getMessage())).append("\n");
            }
        }

        // Order matters: the situation is set first, the item is saved next, and the saved item's
        // situation is then used to decide the lot's state.
        atualizaSituacaoItem(item, errorMessages);
        item = loteGeracaoBoletoItemRepository.save(item);
        atualizaSituacaoLote(item);
        return item.getBoletos();
    }

    // Formas de pagamento do lote que ainda não possuem boleto gerado para o item
    private List<FormaPagamento> getFormasPagamentoParaGerarBoleto(LoteGeracaoBoletoItem item) {
        LoteGeracaoBoleto lote = item.getLote();
        // A null boleto list is treated as empty. For a lot with forms {1, 2, 3} and an item that
        // already has a boleto for form 2, the method returns forms 1 and 3.
        Set<Long> formasJaGeradas = Optional.ofNullable(item.getBoletos()).orElse(Collections.emptyList())
                .stream()
                .map(b -> b.getFormaPagamento().getId())
                .collect(Collectors.toSet());

        return lote.getFormasPagamento().stream()
                .map(LoteGeracaoBoletoFormaPagamento::getFormaPagamento)
                .filter(fp -> !formasJaGeradas.contains(fp.getId()))
                .toList();
    }

    private LoteGeracaoBoletoGerado gerarBoleto(LoteGeracaoBoletoItem item,
                                                LocalDate dataReferencia,
                                                FormaPagamento formaPagamento) {
        GeraBoletoDTO dto = buildGerarBoletoDTO(item, formaPagamento, dataReferencia);
        // Only the first returned Bloqueto is kept; an empty result throws, and the loop records
        // it as a failure for that form.
        List<Bloqueto> bloquetos = geraBoletoService.geraBoletoEmNovaTransacao(dto, dto.getFormaPagamentoSelecionadaId(), true);

        if (bloquetos.isEmpty()) {
            throw new EloValidationException(String.format("Nenhum boleto foi gerado para a forma de pagamento %s", formaPagamento.getDescricao()));
        }

        var boletoGerado = new LoteGeracaoBoletoGerado();
        boletoGerado.setBoleto(bloquetos.getFirst());
        boletoGerado.setFormaPagamento(formaPagamento);
        return boletoGerado;
    }

    private GeraBoletoDTO buildGerarBoletoDTO(LoteGeracaoBoletoItem item,
                                              FormaPagamento formaPagamento,
                                              LocalDate dataReferencia) {
        DebitoParcela debitoParcela = item.getParcela();
        var geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.GERACAO_LOTE);
        // The boleto type comes from the form's tipoFormaPagamento value converted through
        // TipoBloqueto.fromValue.
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.fromValue(formaPagamento.getTipoFormaPagamento().getValue()));
        // Each request carries exactly one debt, the item's own parcela.
        geraBoletoDTO.setDebitos(List.of(mapToDebitoParcelaDTO(debitoParcela)));
        // The exercicio comes from the current context, not from the parcela being billed.
        geraBoletoDTO.setExercicio(contextService.getExercicioAtual());
        geraBoletoDTO.setModeloBoleto(getModeloBoleto(debitoParcela, formaPagamento));
        geraBoletoDTO.setDataReferencia(dataReferencia);
        geraBoletoDTO.setFormaPagamentoSelecionadaId(formaPagamento.getId());
        return geraBoletoDTO;
    }

    private DebitoParcelaDTO mapToDebitoParcelaDTO(DebitoParcela parcela) {
        return DebitoParcelaDTO.from(parcela);
    }

    private ModeloBoleto getModeloBoleto(DebitoParcela debitoParcela, FormaPagamento formaPagamento) {
        // The modelo is taken from the first DividaFormaPagamento of the parcela's Divida whose
        // form id matches; if none matches, this form fails with a message naming the form, the
        // divida and its exercicio.
        final String ERROR_MESSAGE_TEMPLATE = "Não foi possível encontrar a forma de pagamento %s na dívida %s/%s para geração do boleto";

        Divida divida = debitoParcela.getDebito().getDivida();

        return divida.getFormasPagamento().stream()
                .filter(dividaFormaPagamento ->
                        dividaFormaPagamento.getFormaPagamento().getId().equals(formaPagamento.getId())
                )
                .map(DividaFormaPagamento::getModeloBoleto)
                .findFirst()
                .orElseThrow(() -> new EloValidationException(String.format(ERROR_MESSAGE_TEMPLATE,
                        formaPagamento.getDescricao(), divida.getDivida(), divida.getExercicio()))
                );
    }

    /**
     * Flattens each generated record into its boleto's id, number, exercicio, nossoNumero and due
     * date plus the form description, keeping the input order.
     */
    public List<LoteGeracaoBoletoGeradoViewDTO> mapToViewDTO(List<LoteGeracaoBoletoGerado> boletoGerados) {
        return boletoGerados.stream().map(boletoGerado -> {
            var dto = new LoteGeracaoBoletoGeradoViewDTO();
            dto.setId(boletoGerado.getId());
            dto.setBoletoId(boletoGerado.getBoleto().getId());
            dto.setBoleto(boletoGerado.getBoleto().getBloqueto());
            dto.setExercicioBoleto(boletoGerado.getBoleto().getExercicioBloqueto());
            dto.setNossoNumero(boletoGerado.getBoleto().getNossoNumero());
            dto.setDataVencimento(boletoGerado.getBoleto().getDataVencimento());
            dto.setFormaPagamento(boletoGerado.getFormaPagamento().getDescricao());
            return dto;
        }).toList();
    }

    /**
     * Loads the item by id and delegates to the overload below.
     */
    public void setStatusNoItem(Long idItem, SituacaoGeracaoBoleto situacao) {
        LoteGeracaoBoletoItem item = findOne(idItem);
        setStatusNoItem(item, situacao);
    }

    /**
     * Saves straight away, so the new situation is persisted even when the caller changes nothing
     * else.
     */
    public void setStatusNoItem(LoteGeracaoBoletoItem item, SituacaoGeracaoBoleto situacao) {
        log.debug("Atualizando situacao do item ID {} para {}", item.getId(), situacao);
        item.setSituacao(situacao);
        loteGeracaoBoletoItemRepository.save(item);
    }

    private void atualizaSituacaoItem(LoteGeracaoBoletoItem item, StringBuilder errorMessages) {
        // The total counts every form on the lot, and it is compared with all of the item's
        // boletos, including those from earlier runs.
        int totalFormas = item.getLote().getFormasPagamento().size();

        // Errors with no boleto at all give ERRO_GERACAO_BOLETO; errors with at least one boleto
        // give BOLETO_PARCIALMENTE_GERADO. With 3 forms where 2 succeed and 1 fails, the result is
        // partial with a single message line. strip removes the trailing newline.
        if (!errorMessages.isEmpty()) {
            SituacaoGeracaoBoleto situacao = item.getBoletos().isEmpty() ?
                    SituacaoGeracaoBoleto.ERRO_GERACAO_BOLETO :
                    SituacaoGeracaoBoleto.BOLETO_PARCIALMENTE_GERADO;

            item.setSituacao(situacao);
            item.setMessage(errorMessages.toString().strip());

        } else if (item.getBoletos().size() == totalFormas && totalFormas > 0) {
            item.setSituacao(SituacaoGeracaoBoleto.BOLETO_GERADO);
            item.setMessage(null);
        }
    }

    private void atualizaSituacaoLote(LoteGeracaoBoletoItem item) {
        // The lot moves to GERANDO_BOLETO only while it is still LOTE_GERADO, so lots that are
        // already in a later state are left unchanged.
        if (!SituacaoGeracaoBoleto.SEM_GERACAO.equals(item.getSituacao())
                && SituacaoLoteBoleto.LOTE_GERADO.equals(item.getLote().getSituacaoLoteBoleto())) {
            loteGeracaoBoletoService.updateSituacaoLoteBoleto(item.getLote().getId(), SituacaoLoteBoleto.GERANDO_BOLETO);
        }
    }

    public Page<ParcelaGeracaoBoletoDTO> getParcelasEmAberto(LoteGeracaoBoletoRequest request, Pageable pageable) {
        // The request is turned into a repository filter, and the results come back paged as the
        // caller's Pageable asks.
        return loteGeracaoBoletoItemRepository.getParcelasEmAberto(request.buildFiltro(), pageable);
    }

    public boolean existsByLoteIdAndSituacaoNotIn(Long loteId, Collection<SituacaoGeracaoBoleto> situacoes) {
        // True when the lot has any item whose situation is outside the given set, for example an
        // item that is still being processed.
        return loteGeracaoBoletoItemRepository.existsByLoteIdAndSituacaoNotIn(loteId, situacoes);
    }
}
