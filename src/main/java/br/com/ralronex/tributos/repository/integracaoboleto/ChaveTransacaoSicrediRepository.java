/*
 * Spring Data repository for ChaveTransacaoSicredi entities that adds one JPQL query to find the
 * keys still valid for a convenio.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.ChaveTransacaoSicredi;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ChaveTransacaoSicrediRepository extends CrudRepository<ChaveTransacaoSicredi, Long> {

    /**
     * Returns the convenio's keys whose expiracao is at or after dataAtual, latest expiracao first
     * and highest id first on ties, so element 0 is the one to use; the list is empty when none
     * qualify.
     */
    @Query(value = "select c from ChaveTransacaoSicredi c "
        + "where c.expiracao >= :dataAtual "
        + "and c.convenio = :convenio "
        + "order by c.expiracao desc, c.id desc")
    List<ChaveTransacaoSicredi> findChaveTransacaoAtiva(
        @Param("dataAtual") LocalDateTime dataAtual, @Param("convenio") Convenio convenio);

}
