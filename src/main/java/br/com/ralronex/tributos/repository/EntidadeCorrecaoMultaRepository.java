/*
 * Spring Data repository for EntidadeCorrecaoMulta with one JPQL lookup by entity.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMulta;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EntidadeCorrecaoMultaRepository extends CrudRepository<EntidadeCorrecaoMulta, EntidadeCorrecaoMultaId> {

    /**
     * The entity is reached through the composite id's entidadeCorrecao reference; only the entity
     * is filtered, so rows from every year and sequence come back.
     */
    @Query("SELECT multa " +
        "FROM EntidadeCorrecaoMulta multa " +
        " WHERE multa.id.entidadeCorrecao.id.entidade = :entidade")
    List<EntidadeCorrecaoMulta> findByIdEntidade(@Param("entidade") Long idEntidade);
}
