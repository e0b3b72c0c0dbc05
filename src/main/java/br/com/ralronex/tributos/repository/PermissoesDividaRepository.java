/*
 * Reads DividaUsuario permission rows keyed by entity, year, dívida and user. It adds the custom
 * DTO lookup from PermissoesDividaCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.domain.DividaUsuarioId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PermissoesDividaRepository extends CrudRepository<DividaUsuario, DividaUsuarioId>, PermissoesDividaCustomRepository {

	/**
	 * Derived query on the usuario and exercicio parts of the id. It returns rows for every
	 * entity.
	 */
	List<DividaUsuario> findByIdUsuarioAndIdExercicio(final String usuario, final Long exercicio);

	/**
	 * Fixes all four parts of the composite id, so at most one row matches. The result is empty
	 * when that user has no row for the dívida.
	 */
	@Query("select du from DividaUsuario du where id.entidade = :entidade and id.exercicio = :exercicio and id.divida = :divida and id.usuario = :usuario")
	Optional<DividaUsuario> findDividaPermissaoByDividaAndUsuario(@Param("entidade") final Long entidade, 
			@Param("exercicio") final Long exercicio, @Param("divida") final Long divida, @Param("usuario") final String usuario);
}
