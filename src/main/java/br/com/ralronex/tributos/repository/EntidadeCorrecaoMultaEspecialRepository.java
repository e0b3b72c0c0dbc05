/*
 * Spring Data repository for EntidadeCorrecaoMultaEspecial with one JPQL lookup by entity.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecialId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EntidadeCorrecaoMultaEspecialRepository extends CrudRepository<EntidadeCorrecaoMultaEspecial, EntidadeCorrecaoMultaEspecialId> {

    /**
     * The entity is reached through the composite id's entidadeCorrecao reference; only the entity
     * is filtered, so rows from every year and sequence of that entity are returned.
     */
    @Query("SELECT multaEspecial " +
        "FROM EntidadeCorrecaoMultaEspecial multaEspecial " +
        " WHERE multaEspecial.id.entidadeCorrecao.id.entidade = :entidade")
    List<EntidadeCorrecaoMultaEspecial> findByIdEntidade(@Param("entidade") Long idEntidade);
}
