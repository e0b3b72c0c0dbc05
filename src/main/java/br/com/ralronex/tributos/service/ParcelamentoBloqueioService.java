/*
 * Decides whether carnê emission for a parcelamento is blocked, based on the ParamParcelamento
 * attached to it. There are three independent rules: a plain block flag, a block when installment
 * number 1 is overdue and still open, and a block when the number of overdue open installments
 * reaches a configured limit. bloqueioEmissaoCarneParametroParcelamento combines the three rules.
 * A parcelamento without a ParamParcelamento is never blocked.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@NoArgsConstructor
public class ParcelamentoBloqueioService {

    public Boolean bloqueiaGeracaoCarne(Parcelamento parcelamento) {
        ParamParcelamento paramParcelamento = parcelamento.getParamParcelamento();

        if (paramParcelamento == null)
            return false;

        return Boolean.TRUE.equals(paramParcelamento.getBloqueiaGeracaoCarne());
    }

    public Boolean bloqueiaGeracaoCarnePrimeiraParcelaVencida(Parcelamento parcelamento) {
        ParamParcelamento paramParcelamento = parcelamento.getParamParcelamento();

        if (paramParcelamento == null)
            return false;

        List<DebitoParcela> parcelasVencidasEmAberto = getParcelasVencidasParcelamento(parcelamento);

        return Boolean.TRUE.equals(paramParcelamento.getBloqueiaGeracaoCarnePrimeiraParcela())
                && primeiraParcelaVencidaEmAberto(parcelasVencidasEmAberto);
    }

    public Boolean bloqueiaGeracaoCarnePorNumeroParcelasVencidas(Parcelamento parcelamento) {
        ParamParcelamento paramParcelamento = parcelamento.getParamParcelamento();

        if (paramParcelamento == null)
            return false;

        List<DebitoParcela> parcelasVencidasEmAberto = getParcelasVencidasParcelamento(parcelamento);

        // Both the flag and a non-null limit are required. With a limit of 3, two overdue open
        // installments give 2 >= 3, which is false, while three give true.
        return Boolean.TRUE.equals(paramParcelamento.getBloqueiaGeracaoCarnePorParcela())
                && Objects.nonNull(paramParcelamento.getBloqueiaGeracaoCarneNumeroParcelas())
                && parcelasVencidasEmAberto.size() >= paramParcelamento.getBloqueiaGeracaoCarneNumeroParcelas();
    }

    public Boolean bloqueioEmissaoCarneDesativado(Parcelamento parcelamento) {
        ParamParcelamento paramParcelamento = parcelamento.getParamParcelamento();

        if (paramParcelamento == null)
            return true;

        // Only flags that are explicitly FALSE count as switched off. A null flag makes this
        // return false, and the individual checks then treat that null as not blocking.
        return Boolean.FALSE.equals(paramParcelamento.getBloqueiaGeracaoCarne())
                && Boolean.FALSE.equals(paramParcelamento.getBloqueiaGeracaoCarnePrimeiraParcela())
                && Boolean.FALSE.equals(paramParcelamento.getBloqueiaGeracaoCarnePorParcela());
    }

    public boolean bloqueioEmissaoCarneParametroParcelamento(Parcelamento parcelamento) {

        // Returns early when every rule is switched off, which also skips the installment scan
        // done by the other two checks.
        if (Boolean.TRUE.equals(bloqueioEmissaoCarneDesativado(parcelamento)))
            return false;

        return bloqueiaGeracaoCarne(parcelamento)
                || bloqueiaGeracaoCarnePrimeiraParcelaVencida(parcelamento)
                || bloqueiaGeracaoCarnePorNumeroParcelasVencidas(parcelamento);
    }

    /**
     * Collects installments of the new debts whose due date is strictly before today and whose
     * situation is open. An installment due today, or one with no due date, is not counted.
     */
    private List<DebitoParcela> getParcelasVencidasParcelamento(Parcelamento parcelamento) {
        return parcelamento.getDebitosNovos().stream()
                .map(Debito::getParcelas)
                .flatMap(Collection::stream)
                .filter(parcela -> Objects.nonNull(parcela.getDataVencimento())
                        && LocalDate.now().isAfter(parcela.getDataVencimento())
                        && parcela.getSituacaoDebito().isAberto())
                .toList();
    }

    private boolean primeiraParcelaVencidaEmAberto(List<DebitoParcela> parcelasVencidasEmAberto) {
        // Finds installment number 1 by comparing the id's parcela with 1L, so the first
        // installment blocks only while it is overdue and still open.
        return parcelasVencidasEmAberto.stream().anyMatch(parcela -> Objects.equals(1L, parcela.getId().getParcela()));
    }
}
