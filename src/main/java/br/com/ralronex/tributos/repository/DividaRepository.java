/*
 * Repository for Divida entities with lookups by natural key, batch lookup, a native summary of a
 * payment guide and its installment count, and listings of calculated debts and available
 * exercicios.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.projection.InformacaoBoletoProjection;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DividaRepository extends CrudRepository<Divida, Long>{
	
	/**
	 * Natural-key lookup that returns an empty Optional when no debt matches.
	 */
	Optional<Divida> findByEntidadeAndExercicioAndDivida(Long entidade, Long exercicio, Long divida);

	/**
	 * Each IN list is applied on its own, so any combination matches. For example, entidades [1],
	 * exercicios [5,6] and dividas [10,20] also return a debt with key (1,5,20), not only the
	 * positionally paired keys.
	 */
	@Query("select d from Divida d where d.entidade in :entidades and d.exercicio in :exercicios and d.divida in :dividas")
	List<Divida> findByEntidadeInAndExercicioInAndDividaIn(@Param("entidades") List<Long> entidades, 
			                                               @Param("exercicios") List<Long> exercicios, 
			                                               @Param("dividas") List<Long> dividas);
	
	/**
	 * Native SQL reading the guide description from tribguiarecolhimento and, in a subquery,
	 * counting tribdebitoparcela rows with the same entidade, exercicio, guide, cadastro and
	 * subDivida. The Optional is empty when the guide row is missing, and totalParcelas is 0 when
	 * the guide has no installments.
	 */
	@Query(value = "SELECT\n" + 
			"    tg.descricao AS descricaoDivida,\n" + 
			"    (SELECT COUNT(*)\n" + 
			"       FROM tribdebitoparcela tdp\n" + 
			"      WHERE tdp.entidade         = :entidade\n" + 
			"        AND tdp.exercicio        = :exercicio\n" + 
			"        AND tdp.tipocadastro     = :tipoCadastro\n" + 
			"        AND tdp.cadastroGeral    = :cadastroGeral\n" + 
			"        AND tdp.guiarecolhimento = :guiaRecolhimento\n" + 
			"        AND tdp.subDivida        = :subDivida) AS totalParcelas\n" + 
			"FROM tribguiarecolhimento tg\n" + 
			"WHERE tg.entidade         = :entidade\n" + 
			"  AND tg.exercicio        = :exercicio\n" + 
			"  AND tg.guiarecolhimento = :guiaRecolhimento\n", nativeQuery = true)
	Optional<InformacaoBoletoProjection> findInformacaoBoletoByDebito(@Param("entidade") Long entidade, 
			                                        @Param("exercicio") Long exercicio, 
			                                        @Param("tipoCadastro") Long tipoCadastro, 
			                                        @Param("cadastroGeral") Long cadastroGeral, 
			                                        @Param("guiaRecolhimento") Long guiaRecolhimento,
			                                        @Param("subDivida") Long subDivida);

	/**
	 * Returns only debts of the given type and year that have at least one CalculoTributo, once
	 * each, ordered by debt number.
	 */
	@Query("select distinct calculoTributo.divida "
		 + " from CalculoTributo calculoTributo "
		 + " join calculoTributo.divida divida"
		 + " where divida.tipoDivida = :tipoDivida "
		 + "  and divida.exercicio = :exercicio "
		 + " order by divida.divida")
	public List<Divida> findByExercicioAndTipoDividaAndWithScriptCalculo(@Param("exercicio") Long exercicio, 
			                                                             @Param("tipoDivida") TipoDivida tipoDivida);

	/**
	 * Lists every exercicio with debts for the entity, once each, newest first.
	 */
	@Query("select distinct d.exercicio from Divida d where d.entidade = :entidade order by d.exercicio desc")
	public List<Long> findDistinctExerciciosByEntidade(@Param("entidade") Long entidade);
}
