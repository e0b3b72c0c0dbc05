/*
 * Pairs a DassendaArquivoAbertura entity with a DassendaArquivoCalculo entity rather than their
 * DTOs, and Lombok generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.supersimples.dassenda;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoAbertura;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;

import lombok.Data;

@Data
public class DassendaArquivoItemEntityDTO {

    private DassendaArquivoAbertura abertura;
    private DassendaArquivoCalculo calculo;

}
