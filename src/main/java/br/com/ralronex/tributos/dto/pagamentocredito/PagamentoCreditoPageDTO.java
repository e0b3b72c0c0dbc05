/*
 * Pairs a page of PagamentoCredito entities with a totals object, so a caller can return both in
 * one response.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;

import lombok.Data;

import org.springframework.data.domain.Page;

@Data
public class PagamentoCreditoPageDTO {

    private Page<PagamentoCredito> page;
    private PagamentoCreditoTotalizadorDTO totalizador;

    /**
     * Stores both arguments as given, null included.
     */
    public static PagamentoCreditoPageDTO from(Page<PagamentoCredito> page, PagamentoCreditoTotalizadorDTO totalizador) {
        final PagamentoCreditoPageDTO dto = new PagamentoCreditoPageDTO();
        dto.setPage(page);
        dto.setTotalizador(totalizador);
        return dto;
    }

}
