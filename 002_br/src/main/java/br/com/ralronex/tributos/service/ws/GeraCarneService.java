package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneDTO;

/**
 * Produces a carne for a single debit entry and returns it as a CarneDTO.
 */
public interface GeraCarneService {

	CarneDTO geraCarne(DebitoCarneDTO debito);
	
}
