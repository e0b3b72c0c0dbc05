/*
 * Repository for LivroEstorno records with one JPQL query that, for a given livro, returns the
 * latest estorno date for each registro sequence.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LivroEstorno;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroEstornoProjection;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LivroEstornoRepository extends CrudRepository<LivroEstorno, Long> {

	/**
	 * Each estorno is joined through its parcel links to the livro registro, restricted to the
	 * given entity, exercicio, livro and sequence list, and grouped by sequence. Each sequence
	 * therefore gives one row with its maximum dataEstorno, and a sequence with no estorno gives
	 * no row.
	 */
	@Query("select lpt.id.livroRegistro.id.sequencia as sequencia, max(e.dataEstorno) as dataEstorno "
		 + "from LivroEstorno e "
		 + "join e.livroEstornoParcelaTributos ep "
		 + "join ep.livroParcelaTributo lpt "
		 + "where lpt.id.livroRegistro.id.livro.id.entidade = :entidade "
		 + "and lpt.id.livroRegistro.id.livro.id.exercicio = :exercicio "
		 + "and lpt.id.livroRegistro.id.livro.id.livro = :livro "
		 + "and lpt.id.livroRegistro.id.sequencia in :sequencias "
		 + "group by lpt.id.livroRegistro.id.sequencia")
	List<LivroRegistroEstornoProjection> findDataEstornoByLivroAndSequencias(
			@Param("entidade") Long entidade,
			@Param("exercicio") Long exercicio,
			@Param("livro") Long livro,
			@Param("sequencias") List<Long> sequencias);

}
