/*
 * Assembles an estorno simulation for an installment agreement. The static from stores the given
 * debit list, groups the agreement's debitos twice through ParcelamentoHandler (by parcel and by
 * tribute), then sums each grouping. The totals are computed only inside from, so later setter
 * changes to parcelas or tributos leave both totals stale.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.dto.DebitoDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SimulacaoEstornoParcelamentoDTO {

    private List<DebitoDTO> debitosParcelamento = new ArrayList<>();
    private List<ParcelaParcelamentoDTO> parcelas = new ArrayList<>();
    private List<TributoParcelamentoDTO> tributos = new ArrayList<>();

    private BigDecimal valorTotalParcelas;
    private BigDecimal valorTotalTributos;

    /**
     * Simulação de estorno com base em parcelamento e parcelas informadas.
     */
    public static SimulacaoEstornoParcelamentoDTO from(
            AiseParcelamentoDTO parcelamentoDTO,
            List<DebitoDTO> parcelasParcelamento) {

        final var simulacao = new SimulacaoEstornoParcelamentoDTO();
        // Stores the caller's list reference itself, replacing the initial empty list.
        simulacao.setDebitosParcelamento(parcelasParcelamento);
        simulacao.getParcelas().addAll(ParcelamentoHandler.agruparPorDebitoParcela(parcelamentoDTO.getDebitos()));
        simulacao.getTributos().addAll(ParcelamentoHandler.agruparPorDebitoTributo(parcelamentoDTO.getDebitos()));
        // Has to run after both addAll calls because it reads the filled lists.
        simulacao.calculateValorTotal();

        return simulacao;
    }

    /**
     * Each total starts from BigDecimal.ZERO, so an empty list yields zero; for example, parcel
     * totals of 10.00 and 5.50 give 15.50. A null getValorTotal from any element would throw
     * NullPointerException inside add.
     */
    private void calculateValorTotal() {
        this.valorTotalParcelas = this.parcelas.stream()
                .map(ParcelaParcelamentoDTO::getValorTotal)
                .reduce(BigDecimal.ZERO, (parcela1, parcela2) -> parcela1.add(parcela2));

        this.valorTotalTributos = this.tributos.stream()
                .map(TributoParcelamentoDTO::getValorTotal)
                .reduce(BigDecimal.ZERO, (tributo1, tributo2) -> tributo1.add(tributo2));
    }
}
