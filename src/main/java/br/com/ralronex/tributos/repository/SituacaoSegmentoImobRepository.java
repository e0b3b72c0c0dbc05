/*
 * Spring Data repository for SituacaoSegmentoImob with one exact-description lookup that returns
 * null when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;

public interface SituacaoSegmentoImobRepository extends CrudRepository<SituacaoSegmentoImob, Long> {
    SituacaoSegmentoImob findByDescricao(String descricao);
}
