/*
 * Computes the next yearly correction date of a parcelled debt. calculaData returns defaultResult
 * unless the parcelled flag is set. Otherwise it defaults dataAtual to today and sets the start
 * date through defineDataInicialParaCorrecao. It then pushes dataProximaCorrecao forward a year
 * for each rule that holds and hands it to ajustaDataDeCorrecaoFinal. Subclasses change the result
 * by overriding these hooks; here both fallbacks return null.
 */
package br.com.ralronex.tributos.service.datacorrecao;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CalculoDataCorrecaoPadrao implements CalculoDataCorrecao {

    /**
     * ZERO is compared with the monthsBetween result; UM is the one-year step.
     */
    private static final Long ZERO = 0L;
    private static final Long UM = 1L;

    /**
     * Working value mutated by calculaData. The protected predicates read it, so they need
     * defineDataInicialParaCorrecao to have run.
     */
    private LocalDate dataProximaCorrecao;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Boolean parceladoOuReparcelado = Boolean.FALSE;

    private LocalDate dataAtual;
    private LocalDate dataLancamento;
    private LocalDate dataVencimentoPrimeiraParcela;
    private LocalDate dataVencimentoParcela;

    public CalculoDataCorrecaoPadrao(final Boolean parceladoOuReparcelado,
                                     final LocalDate dataLancamento,
                                     final LocalDate dataVencimentoPrimeiraParcela,
                                     final LocalDate dataVencimentoParcela,
                                     final LocalDate dataAtual) {
        this.parceladoOuReparcelado = parceladoOuReparcelado;
        this.dataLancamento = dataLancamento;
        this.dataVencimentoPrimeiraParcela = dataVencimentoPrimeiraParcela;
        this.dataVencimentoParcela = dataVencimentoParcela;
        this.dataAtual = dataAtual;
    }

    @Override
    public void defineDataInicialParaCorrecao() {
        this.setDataProximaCorrecao(LocalDate.of(dataAtual.getYear(), dataVencimentoPrimeiraParcela.getMonthValue(),
                1));
    }

    /**
     * True when DateUtils.monthsBetween of dataLancamento and dataAtual equals zero and the first
     * instalment is still after dataAtual.
     */
    protected Boolean parceladoAMenosDeUmMesEEntradaJaVenceu() {
        return DateUtils.monthsBetween(dataLancamento, dataAtual).equals(ZERO) &&
                dataVencimentoPrimeiraParcela.isAfter(dataAtual);
    }

    protected Boolean anoDaEntradaEMaiorQueOAnoCorrente() {
        return dataVencimentoPrimeiraParcela.getYear() > dataAtual.getYear();
    }

    protected Boolean foiCorrigidoEsteMes() {
        return dataProximaCorrecao.getYear() == dataAtual.getYear() &&
                dataProximaCorrecao.getMonthValue() == dataAtual.getMonthValue();
    }

    protected Boolean dataProximaCorrecaoAindaEMenorQueADataAtual() {
        return dataProximaCorrecao.isBefore(dataAtual) || dataProximaCorrecao.isEqual(dataAtual);
    }

    protected Boolean parcelaNaoEstaVencida() {
        return dataVencimentoParcela.isEqual(dataAtual) || dataVencimentoParcela.isAfter(dataAtual);
    }

    @Override
    public LocalDate defaultResult() {
        return null;
    }

    @Override
    public LocalDate ajustaDataDeCorrecaoFinal() {
        return null;
    }

    public LocalDate calculaData() {
        // A null flag equals neither constant, so it takes the calculation path.
        if (Boolean.FALSE.equals(parceladoOuReparcelado)) {
            return defaultResult();
        } else {
            if (Objects.isNull(dataAtual)) {
                this.setDataAtual(LocalDate.now());
            }
            defineDataInicialParaCorrecao();

            // The four rules run in this order and each sees the earlier increments, so the date
            // can advance up to four years. Example: dataAtual 2024-05-10 and first instalment
            // 2024-03-15 give the start 2024-03-01. Rules one to three fail, and rule four moves
            // it to 2025-03-01.
            if (Boolean.TRUE.equals(parceladoAMenosDeUmMesEEntradaJaVenceu())) {
                dataProximaCorrecao = dataProximaCorrecao.plusYears(UM);
            }

            if (Boolean.TRUE.equals(anoDaEntradaEMaiorQueOAnoCorrente())) {
                dataProximaCorrecao = dataProximaCorrecao.plusYears(UM);
            }

            if (Boolean.TRUE.equals(foiCorrigidoEsteMes())) {
                dataProximaCorrecao = dataProximaCorrecao.plusYears(UM);
            }

            if (Boolean.TRUE.equals(dataProximaCorrecaoAindaEMenorQueADataAtual())) {
                dataProximaCorrecao = dataProximaCorrecao.plusYears(UM);
            }

            return ajustaDataDeCorrecaoFinal();
        }
    }
}
