/*
 * Variant of CalculoDataCorrecaoPadrao that returns the day before the computed next correction
 * date, or null once the instalment is overdue. BuscaDataVencimentoBloqueto uses it as its
 * cut-off.
 */
package br.com.ralronex.tributos.service.datacorrecao;

import java.time.LocalDate;

public class CalculoDataCorrecaoDataLimiteVencimentoBloquetoParcelado extends CalculoDataCorrecaoPadrao {

    public CalculoDataCorrecaoDataLimiteVencimentoBloquetoParcelado(Boolean parceladoOuReparcelado,
                                                                    LocalDate dataLancamento,
                                                                    LocalDate dataVencimentoPrimeiraParcela,
                                                                    LocalDate dataVencimentoParcela,
                                                                    LocalDate dataAtual) {
        super(parceladoOuReparcelado, dataLancamento, dataVencimentoPrimeiraParcela, dataVencimentoParcela, dataAtual);
    }

    @Override
    public void defineDataInicialParaCorrecao() {
        this.setDataProximaCorrecao(LocalDate.of(this.getDataAtual().getYear(),
                this.getDataVencimentoPrimeiraParcela().getMonthValue(), 1));
    }

    @Override
    public LocalDate ajustaDataDeCorrecaoFinal() {
        // Example: dataAtual 2024-05-10, first instalment 2024-03-15 and instalment due 2024-06-15
        // give the base 2025-03-01 and the result 2025-02-28.
        if (Boolean.TRUE.equals(parcelaNaoEstaVencida())) {
            return this.getDataProximaCorrecao().minusDays(1L);
        } else {
            return null;
        }
    }
}
