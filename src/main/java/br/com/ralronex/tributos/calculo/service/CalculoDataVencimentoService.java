/*
 * Default due-date strategy: it accepts every CNPJ, has index 0 and leaves the Debito unchanged.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.domain.Debito;

import org.springframework.stereotype.Service;

import static java.lang.Boolean.TRUE;

@Service
public class CalculoDataVencimentoService implements CalculoDataVencimento {

    @Override
    public Integer getIndex() {
        return 0;
    }

    @Override
    public Boolean accept(final String cnpj) {
        return TRUE;
    }

    @Override
    public void alterarDataVencimento(final Debito debito) {
    }

}
