/*
 * Repository for CalculoProjeto records, which are found by exercise alone or by entity, exercise,
 * debt and tax together.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CalculoProjetoRepository extends CrudRepository<CalculoProjeto, Long> {

	/**
	 * Matches on the divida field inside the related Divida and on the tributo field inside the
	 * related tributo, not on their ids. If more than one row matches, Spring Data throws instead
	 * of returning the Optional.
	 */
	@Query(" select ca "
			+ " from CalculoProjeto ca "
			+ " where ca.entidade = :entidade "
			+ "   and ca.exercicio = :exercicio "
			+ "   and ca.divida.divida = :divida "
			+ "   and ca.tributo.tributo = :tributo")
	Optional<CalculoProjeto> findByEntidadeAndExercicioAndDividaAndTributo(@Param("entidade")Long entidade,
			@Param("exercicio")Long exercicio, @Param("divida")Long divida, @Param("tributo")String tributo);

	/**
	 * Takes Divida entities, which are compared by identity in the generated IN clause.
	 */
	List<CalculoProjeto> findByDividaInAndExercicio(List<Divida> dividas, Long exercicio);

	List<CalculoProjeto> findAllByExercicio(Long exercicio);

	/**
	 * Tells whether any project exists for the exercise without loading rows.
	 */
	boolean existsByExercicio(Long exercicio);
}
