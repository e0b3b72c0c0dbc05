/*
 * Declares one report print call that returns the rendered report as bytes.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;

public interface AiseRelatorioService {
    byte[] imprimirRelatorioGenerico(ImprimirRelatorioDTO imprimirRelatorioDTO);
}
