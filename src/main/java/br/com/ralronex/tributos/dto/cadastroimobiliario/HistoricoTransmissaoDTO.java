/*
 * Summarizes one ITBI transmission: launch date, ITBI code, total value, a debit number supplied
 * by the caller, and its owners, each converted by ProprietarioTransmissaoDTO.from.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.ImobiliarioItbi;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data

public class HistoricoTransmissaoDTO {
    private LocalDate data;
    private BigDecimal valorTotal;
    private Long numeroItbi;
    /**
     * Not read from the ITBI record; from takes it as a separate argument and stores whatever is
     * passed, null included.
     */
    private Long numeroDebito;

    /**
     * Has no default list, unlike the other DTOs, so it stays null until from or the setter
     * assigns it.
     */
    private List<ProprietarioTransmissaoDTO> proprietarios;

    public static HistoricoTransmissaoDTO from(ImobiliarioItbi imobiliarioItbi, Long numeroDebito) {

        HistoricoTransmissaoDTO historicoTransmissaoDTO = new HistoricoTransmissaoDTO();
        historicoTransmissaoDTO.setData(imobiliarioItbi.getDataLancamento());
        historicoTransmissaoDTO.setNumeroItbi(imobiliarioItbi.getCodigoItbi());
        historicoTransmissaoDTO.setNumeroDebito(numeroDebito);
        historicoTransmissaoDTO.setValorTotal(imobiliarioItbi.getValor());
        historicoTransmissaoDTO.setProprietarios(imobiliarioItbi.getProprietarios().stream().map(ProprietarioTransmissaoDTO::from)
                .collect(Collectors.toList()));

        return historicoTransmissaoDTO;
    }
}
