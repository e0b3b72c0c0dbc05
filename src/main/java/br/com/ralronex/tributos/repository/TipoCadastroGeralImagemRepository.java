/*
 * Spring Data repository for TipoCadastroGeralImagem with Long ids, adding no methods to the
 * inherited CrudRepository ones.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastroGeralImagem;

import org.springframework.stereotype.Repository;

@Repository
public interface TipoCadastroGeralImagemRepository extends CrudRepository<TipoCadastroGeralImagem, Long> {
}
