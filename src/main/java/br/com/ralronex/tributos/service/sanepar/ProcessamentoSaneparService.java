/*
 * Settles one Sanepar baixa item. It first has GeracaoDebitoBoletoSaneparService generate the
 * item's debit and boleto. Then, if the item's situation permits baixa, it generates a
 * manual-baixa payment in the lote of the item's baixa and marks the item PAGO; if payment
 * generation fails, it marks the item ERRO_GERACAO_PAGAMENTO with the exception message. The batch
 * entry point does not save the item itself, while the individual entry point loads the item by id
 * and saves it afterwards. Every public method runs inside the class-level transaction.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;
import br.com.ralronex.tributos.repository.sanepar.BaixaSaneparItemRepository;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.PagamentoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
@Slf4j
public class ProcessamentoSaneparService {

    private final GeracaoDebitoBoletoSaneparService geracaoDebitoBoletoSaneparService;
    private final BaixaSaneparItemRepository baixaSaneparItemRepository;
    private final PagamentoService pagamentoService;
    private final PagamentoLoteService pagamentoLoteService;

    private final String SUCCESS_MENSAGEM_TEMPLATE = "Pago";
    /**
     * Formatted with the exception message, so a failure with message X is stored as "Erro na
     * geração do pagamento. Erro: X".
     */
    private final String ERROR_MENSAGEM_TEMPLATE = "Erro na geração do pagamento. Erro: %s";

    /**
     * Entry point per item on the batch path; unlike processarBaixaIndividual it does not save the
     * item, so persisting the new situation, message and payment is left to the caller.
     */
    public void processarBaixaBatch(BaixaSaneparItem item) {
        processar(item);
    }

    /**
     * idBaixaSanepar only appears in the not-found message; the lookup uses the item id alone.
     */
    public void processarBaixaIndividual(Long idBaixaSanepar, Long idBaixaSaneparItem) {

        BaixaSaneparItem item = findBaixaSaneparItems(idBaixaSanepar, idBaixaSaneparItem);

        processar(item);

        save(item);
    }

    /**
     * Debit and boleto generation runs first because the payment step reads the item's boleto and
     * debit.
     */
    private void processar(BaixaSaneparItem item) {

        criaDebitosEBoletos(item);

        baixaDebitosEBoletos(item);
    }

    private void criaDebitosEBoletos(BaixaSaneparItem item) {

        geracaoDebitoBoletoSaneparService.gerarDebitoEBoleto(item);
    }

    private void baixaDebitosEBoletos(BaixaSaneparItem item) {

        PagamentoLote pagamentoLote = item.getBaixa().getLote();

        // Items whose situation does not permit baixa return here, so no payment is generated and
        // the lote is not closed for them.
        if (!item.getSituacao().permiteBaixa()) {

            log.debug("Gerando pagamento: Lote: [{}] Matrícula: [{}] Linha: [{}] Não permite baixa. Situação atual do item é:[{}]",
                item.getBaixa().getId(),
                item.getMatricula(),
                item.getLinha(),
                item.getSituacao().getDescricao());

            return;
        }

        // Any exception from payment generation is caught and recorded on the item instead of
        // being rethrown to the caller.
        try {
            log.debug(
                "Gerando pagamento para o Boleto: [{}] Débito: [{}] Lote:[{}] Matrícula:[{}] Linha:[{}] ",
                item.getBoleto().getId(),
                item.getDebito().getId(),
                item.getBaixa().getId(),
                item.getMatricula(),
                item.getLinha());

            baixarItem(item);

            atualizaItemComPagamentoEfetuado(item);
        } catch (Exception e) {

            log.error(
                "Erro ao gerar pagamento para o Boleto: [{}] Débito: [{}] Lote: [{}] Matrícula: [{}] Linha: [{}]. Erro: [{}] ",
                item.getBoleto().getId(),
                item.getDebito().getId(),
                item.getBaixa().getId(),
                item.getMatricula(),
                item.getLinha(),
                e.getMessage());

            atualizaItemComErroNaGeracaoDePagamento(item, e);
        }

        // Reached after both success and a caught failure, so the lote is closed once for every
        // item whose situation permits baixa.
        pagamentoLoteService.fecharLote(pagamentoLote);
    }

    private void baixarItem(BaixaSaneparItem item) {

        PagamentoLote pagamentoLote = item.getBaixa().getLote();

        // Sets utilizaValorBloqueto on the boleto before the boleto is handed to
        // geraPagamentoBaixaManual.
        item.getBoleto().setUtilizaValorBloqueto(Boolean.TRUE);

        Pagamento pagamento = pagamentoService.geraPagamentoBaixaManual(pagamentoLote, item.getBoleto(), Boolean.TRUE, item.getLinha());

        // Links the generated payment to the item; the item is only marked PAGO after this returns
        // without throwing.
        item.setPagamento(pagamento);
    }

    private BaixaSaneparItem findBaixaSaneparItems(Long idBaixaSanepar, Long idBaixaSaneparItem) {

        return baixaSaneparItemRepository.findById(idBaixaSaneparItem)
            .orElseThrow(() -> new EloValidationException(String.format("Item %s do lote %s não encontrado", idBaixaSaneparItem, idBaixaSanepar)));
    }

    private void atualizaItemComPagamentoEfetuado(BaixaSaneparItem item) {

        item.setSituacao(SituacaoItemSanepar.PAGO);
        item.setMensagem(SUCCESS_MENSAGEM_TEMPLATE);
    }

    private void atualizaItemComErroNaGeracaoDePagamento(BaixaSaneparItem baixaSaneparItem, Exception e) {

        baixaSaneparItem.setSituacao(SituacaoItemSanepar.ERRO_GERACAO_PAGAMENTO);
        baixaSaneparItem.setMensagem(String.format(ERROR_MENSAGEM_TEMPLATE, e.getMessage()));
    }

    private void save(BaixaSaneparItem item) {

        baixaSaneparItemRepository.save(item);
    }
}
