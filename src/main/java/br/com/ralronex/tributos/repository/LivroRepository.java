/*
 * Persistence access for Livro, plus a registro count and the getLivroResumo summary from
 * LivroRepositoryCustom.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LivroRepository extends CrudRepository<Livro, LivroId>,  LivroRepositoryCustom {

	/**
	 * Counts the LivroRegistro rows whose key points at the given book, so a book with no
	 * registros gives 0.
	 */
	@Query("select count(lr) from LivroRegistro lr where lr.id.livro = :livro")
	Long countTotalRegistros(@Param("livro") Livro livro);
}
