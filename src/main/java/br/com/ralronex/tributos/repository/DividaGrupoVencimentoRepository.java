/*
 * CRUD access to DividaGrupoVencimento rows under their composite key, plus a per-debt listing.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoId;

import java.util.List;

public interface DividaGrupoVencimentoRepository extends CrudRepository<DividaGrupoVencimento, DividaGrupoVencimentoId> {
	
	/**
	 * Navigates divida.id and sorts ascending by the IdGrupoVencimento property path, so groups
	 * come back in a stable order.
	 */
	List<DividaGrupoVencimento> findByDividaIdOrderByIdGrupoVencimentoAsc(Long divida);

}
