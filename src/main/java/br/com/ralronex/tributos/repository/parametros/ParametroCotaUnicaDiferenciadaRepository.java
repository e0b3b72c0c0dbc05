/*
 * Checks whether a differentiated single-installment parameter already exists for a given debt and
 * payment form.
 */
package br.com.ralronex.tributos.repository.parametros;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.parametros.ParametroCotaUnicaDiferenciada;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParametroCotaUnicaDiferenciadaRepository
        extends CrudRepository<ParametroCotaUnicaDiferenciada, Long> {


    /**
     * True when at least one row matches both the Divida and the FormaPagamento; a null argument
     * never satisfies the equality comparison, so the count is zero and the result is false.
     */
    @Query("select count(1) > 0 from ParametroCotaUnicaDiferenciada " +
            "where divida = :divida  and formaPagamento = :formaPagamento ")
    public Boolean existsByDividaAndFormaPagamento(@Param("divida") Divida divida, @Param("formaPagamento") FormaPagamento formaPagamento);
}
