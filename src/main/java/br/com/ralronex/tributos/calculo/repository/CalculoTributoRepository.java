/*
 * Repository for tax configuration per debt and exercise. It includes a duplicate check and a
 * query that loads each tax's script in the same round trip.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoTributoRepository extends CrudRepository<CalculoTributo, Long> {

	/**
	 * Looks for a record with the same exercise, debt and tax. When id is null, as for a record
	 * not yet saved, any match counts; otherwise the record itself is excluded. A present Optional
	 * therefore means a conflict, and more than one match makes Spring Data throw.
	 */
	@Query("select calculoTributo  "
			+ "from CalculoTributo calculoTributo "
			+ "    inner join calculoTributo.divida divida "
			+ "    inner join calculoTributo.tributo tributo "
			+ " where (:id is null or :id != calculoTributo.id) "
			+ "    and :exercicio = calculoTributo.exercicio "
			+ "    and :idDivida = divida.id "
			+ "    and :idTributo = tributo.id ")
	Optional<CalculoTributo> existsCalculoTributoComConflito(@Param("id") Long id, 
			@Param("exercicio")Long exercicio, @Param("idDivida")Long idDivida, @Param("idTributo")Long idTributo);

	List<CalculoTributo> findByDividaInAndExercicio(List<Divida> dividas, Long exercicio);

	/**
	 * The fetch join loads script together with each tax, so no lazy load follows. Distinct
	 * removes the repeated roots the joins can produce, and only taxes whose debt id is in the
	 * list are returned.
	 */
	@Query("SELECT distinct calculoTributo FROM CalculoTributo calculoTributo "
			+ "INNER JOIN calculoTributo.divida divida "
			+ "INNER JOIN calculoTributo.tributo tributo "
			+ "INNER JOIN FETCH calculoTributo.script script "
			+ "WHERE calculoTributo.exercicio = :exercicio "
			+ "AND divida.id IN (:idsDividas) ")
	List<CalculoTributo> findByDividasAndExercicioJoinFetchScript(@Param("idsDividas") List<Long> idsDividas, 
			@Param("exercicio")Long exercicio);

	List<CalculoTributo> findAllByExercicio(Long exercicio);

	/**
	 * Existence check for the exercise, run without loading entities.
	 */
	boolean existsByExercicio(Long exercicio);

}
