/*
 * Declares the ways a BloquetoDTO is produced from different debt inputs: a list of DebitoDTO with
 * or without a payment date, a list of mobile debt entries, a single ITBI debt, or a payment-form
 * request. Only the two-argument date overload has a body.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoBloquetoMobileDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoItbiDTO;

import java.time.LocalDate;
import java.util.List;

public interface AiseBloquetoService {

    BloquetoDTO geraBloquetoPorDataPagamento(List<DebitoDTO> debitos, LocalDate dataPagamento, Long idCadastro);

    /**
     * Forwards to the three-argument form with idCadastro set to null, so implementations of that
     * form receive null whenever the caller supplies no registration.
     */
    default BloquetoDTO geraBloquetoPorDataPagamento(List<DebitoDTO> debitosMarcados, LocalDate dataPagamento) {
		return geraBloquetoPorDataPagamento(debitosMarcados, dataPagamento, null);
	}

    BloquetoDTO geraBloqueto(List<DebitoDTO> debitos);

    BloquetoDTO geraBloquetoPorListaDebito(List<DebitoBloquetoMobileDTO> debitosMarcados);

    BloquetoDTO geraBloquetoItbi(DebitoItbiDTO debitoItbi);

    BloquetoDTO geraBoletoPorFormaPagamento(GeraBoletoPorFormaPagamentoDTO geraBoletoDTO);
}
