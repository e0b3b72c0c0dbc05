/*
 * Default discount rule with index 0. It accepts every CNPJ and always allows a maximum discount
 * of zero; the subclass above falls back to that zero.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;

import java.math.BigDecimal;

import org.springframework.stereotype.Service;

@Service
public class CustomAutoInfracaoDescontoPadrao implements CustomAutoInfracaoDesconto {
    @Override
    public Integer getIndex() {
        return 0;
    }

    @Override
    public Boolean accept(String cnpj) {
        return true;
    }

    @Override
    public BigDecimal resolveMaximoDesconto(AutoInfracao autoInfracao, Boolean hasContencioso, Boolean isContenciosoDeferido, Long divida) {
        return BigDecimal.ZERO;
    }
}
