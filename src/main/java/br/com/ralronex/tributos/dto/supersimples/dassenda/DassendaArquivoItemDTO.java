/*
 * Lombok data holder that groups one abertura, one calculo and a list of calculo items.
 */
package br.com.ralronex.tributos.dto.supersimples.dassenda;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DassendaArquivoItemDTO {

    private DassendaArquivoAberturaDTO abertura;
    private DassendaArquivoCalculoDTO calculo;
    /**
     * Starts as an empty list, so callers can add items right away without a null check.
     */
    private List<DassendaArquivoCalculoItemDTO> calculoItens = new ArrayList<>();

}
