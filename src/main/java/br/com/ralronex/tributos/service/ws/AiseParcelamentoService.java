/*
 * Declares the parcelamento operations: listing eligible debts, simulating and generating a
 * parcelamento, looking up the entry value, settling existing contracts, and printing boletos and
 * carnês. SimulacaoParcelamentoDTO is the type shared by simulation, generation, entry-value
 * lookup and the method without a return value.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.parcelamento.AiseDebitoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.BuscarNumeroParcelasImpressaoBoletoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImpressaoBoletoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.NumeroParcelasImpressaoBoletoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoPassivelQuitacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.RequestSimularQuitarContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ResumoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoRequestDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimularQuitarContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ValorEntradaDTO;
import br.com.ralronex.tributos.ws.rest.dto.ParamDebitosPassiveisParcelamentoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public interface AiseParcelamentoService {

    List<AiseDebitoParcelamentoDTO> findDebitosPassiveisParcelamento(ParamDebitosPassiveisParcelamentoDTO param);
    SimulacaoParcelamentoDTO simularParcelamento(SimulacaoParcelamentoDTO simulacao);
    /**
     * Takes the acting user and declares Jackson's JsonProcessingException, so callers must handle
     * a JSON processing failure here.
     */
    ResumoParcelamentoDTO gerarParcelamento(SimulacaoParcelamentoDTO simulacao, UserSecurityDTO user) throws JsonProcessingException;
    ValorEntradaDTO buscarValorEntrada(SimulacaoParcelamentoDTO simulacao);
    List<ParcelamentoPassivelQuitacaoDTO> findParcelamentosCompativeis(Long cadastroId);
    SimularQuitarContratoDTO simularQuitarContrato(RequestSimularQuitarContratoDTO request);
    /**
     * The print methods in this interface return raw document bytes rather than a DTO, which
     * leaves the caller to stream or store them.
     */
    byte[] imprimirSimulacaoQuitarContrato(SimularQuitarContratoDTO simulacao);
    BloquetoDTO quitarContrato(RequestSimularQuitarContratoDTO request);
    byte[] imprimirBoleto(ImpressaoBoletoParcelamentoDTO params);
    byte[] imprimirCarneParcelamentoAise(ImpressaoBoletoParcelamentoDTO impressao);
    NumeroParcelasImpressaoBoletoDTO buscarNumeroParcelasImpressaoBoleto(BuscarNumeroParcelasImpressaoBoletoDTO params);
    byte[] imprimirCarne(Long parcelamentoId);
    SimulacaoParcelamentoDTO getSimulacoesCidadao(SimulacaoParcelamentoRequestDTO request);
    /**
     * Takes the same two arguments as gerarParcelamento. Unlike gerarParcelamento, it returns
     * nothing and declares no checked exception.
     */
    void createGeracaoParcelamentoAssincrono(SimulacaoParcelamentoDTO simulacao, UserSecurityDTO user);
}
