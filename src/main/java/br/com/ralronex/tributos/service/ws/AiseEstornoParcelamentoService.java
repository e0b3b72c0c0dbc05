/*
 * Declares the estorno operations on a parcelamento: a simulation returning
 * SimulacaoEstornoParcelamentoDTO, two estorno calls returning the request DTO type, an undo keyed
 * by parcelamento id, and a print returning raw bytes. Only the print declares IOException.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoEstornoParcelamentoDTO;

import java.io.IOException;

public interface AiseEstornoParcelamentoService {
    SimulacaoEstornoParcelamentoDTO simularEstornoParcelamento(AiseEstornoParcelamentoDTO estorno);
    AiseEstornoParcelamentoDTO estornarParcelamentoBatch(AiseEstornoParcelamentoDTO estorno);
    AiseEstornoParcelamentoDTO estornarParcelamento(AiseEstornoParcelamentoDTO estorno);
    void desfazerEstornoParcelamento(Long parcelamentoId);
    byte[] imprimirTermoCancelamento(Long parcelamentoId) throws IOException;
}
