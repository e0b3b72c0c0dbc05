/*
 * Reads debit observations (DebitoObservacao, keyed by DebitoObservacaoId) through JPQL queries
 * that match all six debit fields of the embedded id, on top of the inherited CrudRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoObservacaoRepository extends CrudRepository<DebitoObservacao, DebitoObservacaoId> {

	/**
	 * Lists one debit's observations with the highest sequencia first. The list is empty when the
	 * debit has none.
	 */
	@Query("select o "
			+ "from DebitoObservacao o "
			+ " where o.id.entidade = :entidade "
			+ " and o.id.exercicio = :exercicio "
			+ " and o.id.tipoCadastro = :tipoCadastro "
			+ " and o.id.cadastroGeral = :cadastroGeral "
			+ " and o.id.divida = :divida "
			+ " and o.id.subDivida = :subDivida "
			+ " order by o.id.sequencia desc"
			)
	List<DebitoObservacao> findByDebito(
			@Param("entidade") final Long entidade, @Param("exercicio") final Long exercicio, @Param("tipoCadastro") final Long tipoCadastro,
			@Param("cadastroGeral") final Long cadastroGeral, @Param("divida") final Long divida, @Param("subDivida") final Long subDivida);

	/**
	 * Returns the highest sequencia for the debit. coalesce makes it 0 instead of null when no
	 * rows exist: with sequences 1, 2 and 5 it returns 5, and with none it returns 0.
	 */
	@Query("select coalesce(max(o.id.sequencia), 0) "
			+ "from DebitoObservacao o "
			+ " where o.id.entidade = :entidade "
			+ " and o.id.exercicio = :exercicio "
			+ " and o.id.tipoCadastro = :tipoCadastro "
			+ " and o.id.cadastroGeral = :cadastroGeral "
			+ " and o.id.divida = :divida "
			+ " and o.id.subDivida = :subDivida "
			)
	Long findLastSequencia(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("tipoCadastro") Long tipoCadastro,
			@Param("cadastroGeral") Long cadastroGeral, @Param("divida") Long divida, @Param("subDivida") Long subDivida);
}
