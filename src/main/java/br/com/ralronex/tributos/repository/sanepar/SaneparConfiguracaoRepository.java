/*
 * Spring Data repository that reads one SaneparConfiguracao per entidade and exercicio.
 */
package br.com.ralronex.tributos.repository.sanepar;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sanepar.SaneparConfiguracao;

import org.springframework.stereotype.Repository;

@Repository
public interface SaneparConfiguracaoRepository extends CrudRepository<SaneparConfiguracao, Long> {
    /**
     * Returns null, not an Optional, when no row matches the pair.
     */
    SaneparConfiguracao findByEntidadeAndExercicio(Long entidade, Long exercicio);
}
