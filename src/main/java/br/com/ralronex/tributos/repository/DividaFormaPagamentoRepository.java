/*
 * Repository for DividaFormaPagamento that adds the custom agreement lookup from
 * DividaFormaPagamentoCustomRepository, a derived single-row lookup and a query collecting
 * protest-block ids.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;

import java.util.Set;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DividaFormaPagamentoRepository extends CrudRepository<DividaFormaPagamento, Long>, DividaFormaPagamentoCustomRepository{
	
	/**
	 * Derived query matching entidade, exercicio, the guiaRecolhimento property and
	 * formaPagamento.id. It returns null when nothing matches.
	 */
	DividaFormaPagamento findByEntidadeAndExercicioAndGuiaRecolhimentoAndFormaPagamentoId(Long entidade, Long exercicio, Long numeroGuiaRecolhimento, Long idFormaPagamento);

  /**
   * Returns the distinct modBloqProtesto ids set on payment forms of the given debt numbers in one
   * exercicio and forma de pagamento. The IS NOT NULL filter keeps null out of the returned set.
   */
  @Query(value = """
      SELECT DISTINCT dfp.modBloqProtesto.id
      FROM DividaFormaPagamento dfp
          JOIN dfp.divida d
      WHERE d.divida IN :dividas
          AND d.exercicio = :exercicio
          AND dfp.formaPagamento.id = :formaPagamentoId
          AND dfp.modBloqProtesto IS NOT NULL
      """)
  Set<Long> findDistinctModBloqProtestoIdsByDividasAndFormaPagamentoIdAndExercicio(@Param("dividas") Set<Long> dividas,
      @Param("formaPagamentoId") Long formaPagamentoId, @Param("exercicio") Long exercicio);
}
