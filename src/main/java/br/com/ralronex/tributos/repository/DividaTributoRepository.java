/*
 * Access to the tributos attached to a debt, plus the highest ordering number already used.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.DividaTributoPK;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DividaTributoRepository extends CrudRepository<DividaTributo, DividaTributoPK> {

	/**
	 * Skips tributos flagged receitaSemMovimento; the next method returns them all.
	 */
	List<DividaTributo> findAllByDividaIdAndReceitaSemMovimentoFalse(Long idDivida);

	List<DividaTributo> findAllByDividaId(Long idDivida);

	/**
	 * Returns null, not zero, when the debt has no tributos yet, because max over no rows is null.
	 */
	@Query("select max(dt.ordem) from DividaTributo dt where dt.divida.id = :dividaId")
	Long findMaxOrdemByDividaId(@Param("dividaId") Long idDivida);
}
