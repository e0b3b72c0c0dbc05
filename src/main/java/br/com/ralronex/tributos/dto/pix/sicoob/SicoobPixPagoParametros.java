/*
 * Holds query parameters: a date-time window, transaction id filters and nested paging counters.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class SicoobPixPagoParametros {

    private LocalDateTime inicio;

    private LocalDateTime fim;

    private String txid;

    private String txIdPresente;

    private SicoobPixPagoPaginacao paginacao;
}
