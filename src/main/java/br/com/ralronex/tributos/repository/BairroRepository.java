/*
 * Repository for Bairro entities. It looks them up by city, code or idunico, and two queries are
 * tied to the city of the principal entidade.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bairro;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BairroRepository extends CrudRepository<Bairro, Long> {

	/**
	 * Matches the city id together with the bairro code.
	 */
	Optional<Bairro> findByCidadeIdAndBairro(Long cidade, Long bairro);

	/**
	 * Matches the name without regard to case and can return several bairros.
	 */
	List<Bairro> findByCidadeIdAndDescricaoIgnoreCase(Long cidade, String descricao);

	Optional<Bairro> findByIdunico(Long idunico);

	/**
	 * Joins to the Entidade flagged principal and keeps the bairro with this code in that
	 * entidade's city; returns empty when none matches.
	 */
	@Query(" select b from bairro b "
		 + " inner join Entidade e on e.principal = true and e.cidade = b.cidade "
		 + " where b.bairro = :codigo")
	Optional<Bairro> findByBairroAndCidadeEntidadePrincipal(@Param("codigo") Long codigo);

	/**
	 * Pages through every bairro in the principal entidade's city.
	 */
	@Query(" select b from bairro b "
		 + " inner join Entidade e on e.principal = true and e.cidade = b.cidade ")
	Page<Bairro> findAllByCidadeEntidadePrincipal(Pageable pegeable);

}
