/*
 * Spring Data CRUD repository for Parecerista entities keyed by Long, with one JPQL lookup for
 * another Parecerista tied to the same pessoa.
 */
package br.com.ralronex.tributos.repository.contencioso;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PareceristaRepository extends CrudRepository<Parecerista, Long> {

    /**
     * Finds a Parecerista whose pessoa has id idPessoa and whose own id differs from id. A null id
     * turns off the exclusion, so a new record is checked against all existing ones.
     */
    @Query("select p " +
           " from Parecerista p " +
           "   inner join p.pessoa pessoa" +
           " where (:id is null or :id != p.id) " +
           "   and :idPessoa = pessoa.id ")
    Optional<Parecerista> existsPareceristaComConflito(@Param("id") Long id, @Param("idPessoa") Long idPessoa);
}
