/*
 * Declares a single lookup that turns CadastroGeralParams into a list of DebitoCarneAiseDTO.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;

import java.util.List;

public interface AiseDebitosCarneService {
    List<DebitoCarneAiseDTO> getDebitosCarneAise(CadastroGeralParams params);
}
