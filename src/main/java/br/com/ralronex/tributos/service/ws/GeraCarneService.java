/*
 * Contract for producing a carnê from a debit sent as DebitoCarneAiseDTO.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;

public interface GeraCarneService {

	CarneDTO geraCarne(DebitoCarneAiseDTO debito);
	
}
