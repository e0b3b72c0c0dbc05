/*
 * Parameters block of the paid-Pix response: a time window, two txid strings and paging details,
 * with Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class BradescoPixPagoParametrosDTO {

    private LocalDateTime inicio;
    private LocalDateTime fim;
    private String txid;
    private String txIdPresente;
    private BradescoPixPagoPaginacaoDTO paginacao;

}
