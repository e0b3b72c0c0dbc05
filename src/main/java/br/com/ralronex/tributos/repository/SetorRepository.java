/*
 * Spring Data repository for Setor, found by nickname or by district code plus sector code; each
 * finder returns null when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Setor;

public interface SetorRepository extends CrudRepository<Setor, Long> {
    Setor findByApelido(String apelido);

    Setor findByDistritoDistritoAndSetor(String distrito, String setor);
}
