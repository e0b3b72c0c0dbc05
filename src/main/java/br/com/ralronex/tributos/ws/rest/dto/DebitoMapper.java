/*
 * Declares two-way conversions between the REST response DTOs and the debit, bill and mobile DTOs,
 * leaving field mapping to implementations.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;

public interface DebitoMapper {

	DebitoDTO toDebitoDTO(DebitoResponseDTO debito);

	DebitoResponseDTO toDebitoDelphiDTO(DebitoDTO debito);


	
	DebitoCarneAiseDTO toDebitoCarneDTO(DebitoCarneResponseDTO debito);

	DebitoCarneResponseDTO toDebitoCarneResponseDTO(DebitoCarneAiseDTO debitoCarneDTO);
	
	/**
	 * Overloaded with the next method: the argument's compile-time type chooses the version, so a
	 * bare null argument needs a cast.
	 */
	DebitoParcelaMobileDTO toDebitoParcelaMobileDTO(DebitoResponseDTO debito);
	
	DebitoParcelaMobileDTO toDebitoParcelaMobileDTO(DebitoDTO debito);
	
	DebitoMobileDTO toDebitoMobileDTO(DebitoDTO debito);
}
