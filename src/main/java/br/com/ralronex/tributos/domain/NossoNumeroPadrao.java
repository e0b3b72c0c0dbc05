/*
 * Fallback NossoNumero whose gerar always fails with a not-implemented CodigoBarrasException.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.CodigoBarrasException;

public class NossoNumeroPadrao implements NossoNumero {

	@Override
	public CodigoBarrasDTO gerar(Bloqueto boleto) {
		throw CodigoBarrasException.codigoBarrasNaoImplementado();
	}

}
