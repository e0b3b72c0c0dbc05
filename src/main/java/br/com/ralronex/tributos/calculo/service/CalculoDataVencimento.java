/*
 * Strategy that accepts a CNPJ and may rewrite a Debito's due dates.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.domain.Debito;

public interface CalculoDataVencimento {

    Integer getIndex();

    Boolean accept(String cnpj);

    void alterarDataVencimento(Debito debito);

}
