/*
 * Declares two read operations returning EstornoParcelamentoRowDTO rows: a list for one
 * parcelamento id, and an Optional single row looked up by destination debit id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;

import java.util.List;
import java.util.Optional;

public interface EstornoParcelamentoService {

    /**
     * Lista estornos vinculados ao parcelamento informado.
     */
    List<EstornoParcelamentoRowDTO> findByIdParcelamento(Long idParcelamento);

    Optional<EstornoParcelamentoRowDTO> findEstornoAtivoByDebitoDestinoId(Long idDebitoDestino);
}
