/*
 * Looks up logradouros by city, code, description or idUnico, and limits two queries to the city
 * of the principal Entidade.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Logradouro;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LogradouroRepository extends CrudRepository<Logradouro, Long> {

	Optional<Logradouro> findByCidadeIdAndLogradouro(Long idCidade, Long idLogradouro);

	/**
	 * The description match ignores case and can return several logradouros from one city.
	 */
	List<Logradouro> findByCidadeIdAndDescricaoIgnoreCase(Long cidadeId, String descricao);
	
	Optional<Logradouro> findByIdUnico(Long idUnico);

	/**
	 * The inner join keeps only logradouros in a city that has an Entidade with principal = true.
	 * If the join yields more than one row, the Optional return fails instead of picking one.
	 */
	@Query(" select l from logradouro l" +
		   " inner join Entidade e on e.principal = true and e.cidade = l.cidade " +
	       " where l.logradouro = :codigo")
	Optional<Logradouro> findByLogradouroAndCidadeEntidadePrincipal(@Param("codigo") Long codigo);

	/**
	 * Pages through every logradouro in the principal entidade's city, sorted as the Pageable
	 * asks.
	 */
	@Query(" select l from logradouro l" +
		   " inner join Entidade e on e.principal = true and e.cidade = l.cidade ")
	Page<Logradouro> findAllByCidadeEntidadePrincipal(Pageable pageable);

}
