/*
 * Declares the two ways a CarneDTO is generated: from a DebitoCarneAiseDTO or from a payment-form
 * request.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.GeraCarnePorFormaPagamentoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;

public interface AiseCarneService {

    CarneDTO geraCarne(DebitoCarneAiseDTO debitoCarneDTO);

    CarneDTO geraCarnePorFormaPagamento(GeraCarnePorFormaPagamentoDTO geraCarneFormaPagamentoDTO);
}
