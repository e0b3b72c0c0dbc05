/*
 * Spring Data repository for ImobiliariaCadastro entities keyed by Long, adding one derived lookup
 * by cadastro-geral id and imobiliaria id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ImobiliariaCadastro;

import java.util.List;

public interface ImobiliariaCadastroRepository extends CrudRepository<ImobiliariaCadastro, Long> {

    List<ImobiliariaCadastro> findByCadastroGeralIdAndImobiliariaId(Long cadastroGeralId, Long imobiliariaId);

}
