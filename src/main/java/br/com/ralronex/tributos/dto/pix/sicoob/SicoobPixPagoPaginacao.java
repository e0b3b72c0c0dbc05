/*
 * Holds paging counters; boxed Integer fields may be null when absent.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import lombok.Data;

@Data
public class SicoobPixPagoPaginacao {

    private Integer paginaAtual;

    private Integer itensPorPagina;

    private Integer quantidadeDePaginas;

    private Integer quantidadeTotalDeItens;
}
