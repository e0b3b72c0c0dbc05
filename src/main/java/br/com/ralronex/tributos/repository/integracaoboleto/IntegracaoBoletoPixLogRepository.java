/*
 * Spring repository for IntegracaoBoletoPixLog entities with one derived lookup by bloqueto.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoBoletoPixLogRepository extends CrudRepository<IntegracaoBoletoPixLog, Long> {

    /**
     * Among rows with this bloqueto, returns the one with the highest id, or an empty Optional
     * when there is none.
     */
    Optional<IntegracaoBoletoPixLog> findTopByBloquetoOrderByIdDesc(Long bloqueto);
}
