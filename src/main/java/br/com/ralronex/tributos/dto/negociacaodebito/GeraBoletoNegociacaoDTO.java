/*
 * Mutable Lombok data holder for the inputs of a slip generated over negotiated debits, with issue
 * and due dates, an amount and a flag.
 */
package br.com.ralronex.tributos.dto.negociacaodebito;

import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GeraBoletoNegociacaoDTO {

    private Long entidade;
    private Long exercicio;
    private LocalDate dataEmissao;
    private LocalDate dataVencimento;
    private String observacao;

    /**
     * Starts as an empty list, so callers can add debits without a null check.
     */
    private List<DebitoPagamentoNegociadoDTO> debitos = new ArrayList<>();;

    /**
     * Defaults to false rather than null, so unboxing it on an untouched instance does not throw.
     */
    private Boolean acordoTotal = Boolean.FALSE;

    private BigDecimal valorNegociado;

}
