/*
 * Joins inherited CRUD for BonificacaoCotaUnica with the SQL-based methods of
 * BonificacaoCotaUnicaCustom, implemented in BonificacaoCotaUnicaRepositoryImpl.
 */
package br.com.ralronex.tributos.repository.bonificacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;

import org.springframework.stereotype.Repository;

@Repository
public interface BonificacaoCotaUnicaRepository extends CrudRepository<BonificacaoCotaUnica, Long>, BonificacaoCotaUnicaCustom {
}
