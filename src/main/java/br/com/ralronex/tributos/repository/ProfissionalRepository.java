/*
 * Looks up Profissional records by the person id nested in ProfissionalId, for one person or for
 * many.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalId;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface ProfissionalRepository extends CrudRepository<Profissional, ProfissionalId> {

  /**
   * Matches id.pessoa.id against the list and returns the professionals found.
   */
  List<Profissional> findByIdPessoaIdIn(List<Long> pessoaIds);

  Optional<Profissional> findByIdPessoaId(Long pessoaId);
}
