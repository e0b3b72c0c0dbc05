/*
 * Defines the custom query that loads the items of a print batch from a CalculoGeracaoLoteDTO.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;

import java.util.Set;

public interface CalculoGeracaoLoteCustomRepository {
    Set<LoteItemDTO> loadItensLoteImpressao(CalculoGeracaoLoteDTO calculoGeracaoLote);
}
