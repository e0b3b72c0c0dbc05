/*
 * Splits a negotiated debit's abated or remaining value across its grouped tributes in proportion
 * to each tribute's principal. The work is done on a clone of the debit. Afterwards it checks that
 * the clone's new-debit total equals the value that was divided, and a mismatch throws
 * EloValidationException quoting the expected and obtained values.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.AgrupamentoTributosDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Service;

@Service
public class PagamentoNegociadoRateioService {

    public DebitoPagamentoNegociadoDTO criaDebitoAbatido(DebitoPagamentoNegociadoDTO debito) {
        DebitoPagamentoNegociadoDTO debitoAbatido = criaDebitoComTributoProporcionalCalculado(debito, debito.getValorAbatido());
        validarRateio(debito.getValorAbatido(), debitoAbatido.getTotalNovoDebito(), "Erro no rateio do débito abatido");
        return debitoAbatido;
    }

    public DebitoPagamentoNegociadoDTO criaDebitoRestante(DebitoPagamentoNegociadoDTO debito) {
        DebitoPagamentoNegociadoDTO debitoRestante = criaDebitoComTributoProporcionalCalculado(debito, debito.getValorRestante());
        validarRateio(debito.getValorRestante(), debitoRestante.getTotalNovoDebito(), "Erro no rateio do débito restante");
        return debitoRestante;
    }

    /**
     * Each share is the tribute principal × the value ÷ the debit principal, rounded to 2 places
     * HALF_EVEN. With a debit principal of 3.00, three tributes of 1.00 and a value of 1.00, each
     * share is 0.33 and the sum is 0.99. The 0.01 difference goes to one of the largest shares,
     * making it 0.34. Without grouped tributes, the whole value becomes the debit's own new value.
     */
    private DebitoPagamentoNegociadoDTO criaDebitoComTributoProporcionalCalculado(DebitoPagamentoNegociadoDTO debitoATratar,
                                                                                  BigDecimal valorADividir) {
        final DebitoPagamentoNegociadoDTO tributoAgrupadoRecalculado = debitoATratar.clone();

        // AtomicReference lets the forEach lambda keep the running sum of the rounded shares.
        AtomicReference<BigDecimal> valorRateado = new AtomicReference<>(BigDecimal.ZERO);

        if (tributoAgrupadoRecalculado.getTributosAgrupados().isEmpty()) { // SEM TRIBUTO AGRUPADO
            valorRateado.set(valorADividir);
            tributoAgrupadoRecalculado.setValorNovoDebito(valorADividir);
        } else { // TRIBUTO AGRUPADO
            tributoAgrupadoRecalculado.getTributosAgrupados().forEach(tributo -> {
                final BigDecimal valorNovoDebito = tributo.getValorPrincipal()
                        .multiply(valorADividir)
                        .divide(debitoATratar.getValorPrincipal(), 2, RoundingMode.HALF_EVEN);
                valorRateado.set(valorRateado.get().add(valorNovoDebito));
                tributo.setValorNovoDebito(valorNovoDebito);
            });

            final BigDecimal diferencaRateio = valorADividir.subtract(valorRateado.get());
            if (diferencaRateio.compareTo(BigDecimal.ZERO) != 0) { // SE TEM DIFERENÇA
                tributoAgrupadoRecalculado.getTributosAgrupados()
                        .stream().max(Comparator.comparing(AgrupamentoTributosDTO::getValorNovoDebito))
                        .ifPresent(tributo -> tributo.setValorNovoDebito(tributo.getValorNovoDebito().add(diferencaRateio)));
            }
        }

        return tributoAgrupadoRecalculado;
    }

    /**
     * compareTo ignores scale, so 1.0 and 1.00 count as equal here.
     */
    public void validarRateio(BigDecimal valorReferencia, BigDecimal valorRateado, String mensagem) {
        if (valorReferencia.compareTo(valorRateado) != 0) {
            throw new EloValidationException(String.format("%s. Esperava %s e dividiu %s", mensagem, valorReferencia, valorRateado));
        }
    }
}
