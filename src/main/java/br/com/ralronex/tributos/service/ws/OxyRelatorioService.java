/*
 * Implements AiseRelatorioService by passing the DTO straight to ImpressaoRelatorioService and
 * returning its bytes unchanged. The delegate routes to it when the report-server toggle is on.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.service.relatorio.ImpressaoRelatorioService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class OxyRelatorioService implements AiseRelatorioService {

    private final ImpressaoRelatorioService impressaoRelatorioService;

    @Override
    public byte[] imprimirRelatorioGenerico(ImprimirRelatorioDTO relatorioDTO) {
        return impressaoRelatorioService.imprimirRelatorioGenerico(relatorioDTO);
    }

}
