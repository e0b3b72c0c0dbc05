/*
 * Read-only Spring Data repository for Bloqueto entities. It looks them up by the triple of
 * entity, slip year and slip number, or by validation code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.Bloqueto;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BloquetoRepository extends ReadOnlyRepository<Bloqueto, Long>{

	/**
	 * The query is derived from the method name. It returns null when nothing matches and throws
	 * when more than one row matches.
	 */
	Bloqueto findByEntidadeAndExercicioBloquetoAndBloqueto(@Param("entidade") Long entidade,
			@Param("exercicioBloqueto") Long exercicioBloqueto, @Param("bloqueto") Long bloqueto);
	
	/**
	 * The filter uses the key fields of Bloqueto directly.
	 */
	@Query("select bloq " + 
			"from Bloqueto bloq " + 
			"where bloq.entidade = :entidade " + 
			"and bloq.exercicioBloqueto = :exercicioBloqueto " + 
			"and bloq.bloqueto = :bloqueto")
	Bloqueto findByBloqueto(@Param("entidade") Long entidade,
			@Param("exercicioBloqueto") Long exercicioBloqueto, @Param("bloqueto") Long bloqueto);
	
	/**
	 * Derived query on an exact match of the validation code. It returns null when nothing is
	 * found.
	 */
	Bloqueto findByCodigoValidacao(String codigoValidacao);
}
