/*
 * Reverses a payment settlement (AcertoPagamento) in one transaction. It loads the settlement by
 * id and rejects one already flagged estornado. It then reverses the pagamentoNovo of every item
 * through EstornoPagamentoService, undoes the credit movements tied to each item's paid boleto,
 * and saves the settlement. The estornado flag is set only in memory after the payment reversal
 * and is persisted by the final save, so the steps must run in this order.
 */
package br.com.ralronex.tributos.service.acertopagameto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoItemSelecionadoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.EstornoPagamentoService;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EstornoAcertoPagamentoService {

    private final AcertoPagamentoService acertoPagamentoService;
    private final EstornoPagamentoService estornoPagamentoService;
    private final CreditoService pagamentoCreditoService;

    /**
     * Runs as one transaction, so the payment reversal, the credit changes and the final save
     * commit together, or all roll back on a runtime exception.
     */
    @Transactional
    public AcertoPagamento estornoAcerto(Long id) {
        var acertoPagamento = acertoPagamentoService.findById(id).orElseThrow(() -> new EloValidationException(String.format("Acerto de Pagamento %d não encontrado.", id)));

        // Boolean.TRUE.equals treats a null estornado as not yet reversed.
        if (Boolean.TRUE.equals(acertoPagamento.getEstornado())) {
            throw new EloValidationException("O acerto de pagamento já foi estornado.");
        }

        estornarPagamentosNovos(acertoPagamento);
        estornarCredito(acertoPagamento);

        // Persists the estornado flag set in estornarPagamentosNovos; until here it exists only on
        // the in-memory entity.
        return acertoPagamentoService.save(acertoPagamento, null);
    }

    private void estornarPagamentosNovos(AcertoPagamento acertoPagamento) {
        // Builds one selection per settlement item from the composite id (exercicio and pagamento)
        // of its pagamentoNovo, so every item must have a pagamentoNovo with an id. An empty item
        // list yields an empty selection.
        List<EstornoPagamentoItemSelecionadoDTO> pagamentosSelecionados = acertoPagamento
                .getAcertoPagamentoItemList()
                .stream()
                .map(item -> {
                    var itemSelecionado = new EstornoPagamentoItemSelecionadoDTO();
                    itemSelecionado.setExercicio(item.getPagamentoNovo().getId().getExercicioPagamento());
                    itemSelecionado.setPagamento(item.getPagamentoNovo().getId().getPagamento());
                    return itemSelecionado;
                })
                .collect(Collectors.toList());

        var estornoPagamentoDTO = new EstornoPagamentoDTO();
        estornoPagamentoDTO.setTodosSelecionados(Boolean.FALSE);
        estornoPagamentoDTO.setSelecionados(pagamentosSelecionados);
        estornoPagamentoDTO.setData(LocalDate.now());
        // For settlement id 42 the reason reads "Estorno do Acerto de Pagamento 42.".
        estornoPagamentoDTO.setMotivoEstorno(String.format("Estorno do Acerto de Pagamento %d.", acertoPagamento.getId()));
        estornoPagamentoDTO.setUtilizarComoCredito(false);
        estornoPagamentoDTO.setValidaAcertoDePagamento(false);
        estornoPagamentoDTO.setAcertoPagamento(acertoPagamento.getId());

        estornoPagamentoService.estornarPagamento(estornoPagamentoDTO);
        // Set only after estornarPagamento returns, so an exception there leaves the flag unset.
        acertoPagamento.setEstornado(Boolean.TRUE);
    }

    private void estornarCredito(AcertoPagamento acertoPagamento) {
        acertoPagamento
                .getAcertoPagamentoItemList()
                .stream()
                .map(this::getBoletoPagoDoItem)
                .forEach(this::estornarCreditosPorBoleto);
    }

    /**
     * Reaches the boleto through pagamentoNovo and pagamentoBoleto, and neither may be null.
     */
    private Bloqueto getBoletoPagoDoItem(AcertoPagamentoItem item) {
        return item.getPagamentoNovo().getPagamentoBoleto().getBoleto();
    }

    /**
     * For one boleto, this loads the credits used to pay it. For each credit it reverses the
     * movement, zeroes any remaining credit derived from it, and subtracts the full boleto value.
     * It then saves the modified credits in one call. The username is read once per boleto and
     * stamped on each reversed movement.
     */
    private void estornarCreditosPorBoleto(Bloqueto boletoPago) {
        var creditosUtilizados = pagamentoCreditoService.findCreditoByBoletoPago(boletoPago);
        var usuario = SecurityUtils.getPreferredUsername();

        creditosUtilizados.forEach(credito -> {
            credito.estornarMovimentacaoPorBoleto(boletoPago, usuario);
            estornarCreditoRemanescenteSeExistir(credito);
            pagamentoCreditoService.subtractValorAcertoPagamentoDebito(credito, boletoPago.getValorBloqueto());
        });

        pagamentoCreditoService.save(creditosUtilizados);
    }

    /**
     * A remaining credit is one whose origin is this credit. When it exists, its whole balance is
     * reversed and saved right away, separately from the batch save of the credits.
     */
    private void estornarCreditoRemanescenteSeExistir(PagamentoCredito credito) {
        pagamentoCreditoService
                .findByCreditoOrigem(credito)
                .ifPresent(creditoRemanescente -> {
                    creditoRemanescente.estornarSaldoPorCompleto();
                    pagamentoCreditoService.save(creditoRemanescente);
                });
    }
}
