/*
 * Reads installment-plan parameters and mixes in the custom filter method from
 * ParamParcelamentoRepositoryCustom. The citizen-portal query treats a missing start or end of
 * validity as open-ended. A parameter with both dates null therefore stays listed every day, as
 * long as it is not deactivated and is available to citizens.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface ParamParcelamentoRepository
                extends CrudRepository<ParamParcelamento, Long>,
                ParamParcelamentoRepositoryCustom {

        /**
         * Lista parametros de parcelamento ativos (nao desativados), disponiveis no
         * portal do cidadao e dentro do periodo de vigencia.
         */
        @Query("SELECT p FROM ParamParcelamento p WHERE " +
                        "p.disponivelCidadao = true AND " +
                        "p.desativado = false AND " +
                        "(p.inicioVigencia <= CURRENT_DATE OR p.inicioVigencia IS NULL) AND " +
                        "(p.fimVigencia >= CURRENT_DATE OR p.fimVigencia IS NULL)")
        List<ParamParcelamento> findAtivosDisponiveisCidadao();
}
