/*
 * Fallback rule that accepts every CNPJ, has index 0 and never blocks a discount.
 * RegraBloqueioMaringa extends it and overrides all three methods.
 */
package br.com.ralronex.tributos.service.regrabloqueio;

import org.springframework.stereotype.Service;

@Service
public class RegraBloqueioPadrao implements RegraBloqueio {

    @Override
    public Integer getIndex() {
        return 0;
    }

    @Override
    public Boolean accept(String cnpj) {
        return true;
    }

    @Override
    public Boolean bloqueiaDesconto(Long divida, String tributo) {
        return false;
    }
}
