/*
 * Loads ParametroItbi through CRUD, through the custom flat-DTO lookup, and through the native
 * query below.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroItbi;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParametroItbiRepository extends CrudRepository<ParametroItbi, Long>, ParametroItbiCustomRepository {


	/**
	 * Native SQL picks the parameter referenced by the entity's TRIBENTIDADETRIBUTACAO row for
	 * that year. The result is empty when there is no such row, and Spring Data throws if several
	 * rows match.
	 */
	@Query(value = "SELECT parametro.* "
			+ "FROM TRIBPARAMETROITBI parametro "
			+ "LEFT OUTER JOIN TRIBENTIDADETRIBUTACAO entidade ON parametro.PARAMETROITBI = entidade.PARAMETROITBI "
			+ "WHERE entidade.ENTIDADE = :entidade AND entidade.EXERCICIO = :exercicio ", nativeQuery = true)
	Optional<ParametroItbi> findByEntidadeExercicio(@Param("entidade") Long entidade, 
			@Param("exercicio") Long exercicio);
}
