/*
 * Persistence access for WebIssContaBancaria entities with Long ids.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;

import org.springframework.stereotype.Repository;

@Repository
public interface WebIssContaBancariaRepository extends CrudRepository<WebIssContaBancaria, Long> {
	/**
	 * The return type is a plain entity, not an Optional, so when no account matches bank and
	 * branch codes the result is null.
	 */
	WebIssContaBancaria findByCodigoBancoAndCodigoAgencia(String codigoBanco, String codigoAgencia);
}
