/*
 * Repository for tax scripts, which are filtered to those that define a dynamic field.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributoScript;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface CalculoTributoScriptRepository extends CrudRepository<CalculoTributoScript, Long> {

    /**
     * Keeps scripts with a non-null campoDinamico whose tax's debt matches both the debt type and
     * the cadastro type. The path navigation joins through calculoTributo and divida, so scripts
     * without them are left out.
     */
    @Query(" SELECT s FROM CalculoTributoScript s "
            + " WHERE s.campoDinamico is not null "
            + " AND s.calculoTributo.divida.tipoDivida = :tipoDivida "
            + " AND s.calculoTributo.divida.tipoCadastro = :tipoCadastro ")
    public List<CalculoTributoScript> findByCampoDinamicoNotNullAndTipoDividaAndTipoCadastro(TipoDivida tipoDivida, TipoCadastro tipoCadastro);
}
