/*
 * Spring Data repository for print-batch items, with two JPQL queries that walk from an item to
 * its cadastro, its print batch, the generation batch and the calculation.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoLoteImpressaoItemRepository extends CrudRepository<CalculoLoteImpressaoItem, Long>{

	/**
	 * Returns the cadastro of every item in any print batch whose generation batch belongs to the
	 * given calculation. Inner joins drop items missing any link, and a cadastro placed in two
	 * batches comes back twice.
	 */
	@Query("select calculoCadastro "
			+ " from CalculoLoteImpressaoItem calculoLoteImpressaoItem"
			+ "     inner join calculoLoteImpressaoItem.calculoCadastro calculoCadastro"
			+ "     inner join calculoLoteImpressaoItem.calculoLoteImpressao calculoLoteImpressao"
			+ "     inner join calculoLoteImpressao.calculoGeracaoLote calculoGeracaoLote"
			+ "     inner join calculoGeracaoLote.calculo calculo "
			+ " where calculo.id = :idCalculo ")
	List<CalculoCadastro> findAllCalculoCadastroInAnyLoteByCalculoId(@Param("idCalculo") Long idCalculo);	

	/**
	 * Lists the items of one print batch whose cadastro has carne situation ERRO, with the enum
	 * constant referenced by its fully qualified name inside the JPQL. The list is empty when no
	 * item failed.
	 */
	@Query("select calculoLoteImpressaoItem "
			+ " from CalculoLoteImpressaoItem calculoLoteImpressaoItem"
			+ "     inner join calculoLoteImpressaoItem.calculoLoteImpressao calculoLoteImpressao"
			+ "     inner join calculoLoteImpressaoItem.calculoCadastro calculoCadastro "
			+ " where calculoLoteImpressao.id = :idCalculoLoteImpressao "
			+ " and calculoCadastro.situacaoCarne = br.com.ralronex.tributos.enums.SituacaoGeracaoCarne.ERRO ")
	List<CalculoLoteImpressaoItem> findCalculoLoteImpressaoItemWithError(
			@Param("idCalculoLoteImpressao") Long idCalculoLoteImpressao);
	
	
}
