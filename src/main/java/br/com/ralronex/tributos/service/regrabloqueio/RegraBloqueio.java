/*
 * A rule contract: accept says whether the rule applies to a CNPJ, and bloqueiaDesconto says
 * whether a divida and tributo pair is blocked.
 */
package br.com.ralronex.tributos.service.regrabloqueio;

public interface RegraBloqueio {

    Integer getIndex();

    Boolean accept(String cnpj);

    Boolean bloqueiaDesconto(Long divida, String tributo);
}
