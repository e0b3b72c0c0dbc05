/*
 * Read-only view of a boleto generation batch, with its reference dates, user, status and payment
 * options. Lombok adds accessors, equality and a constructor taking every field.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.SituacaoLoteBoleto;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoteGeracaoBoletoViewDTO {
    private Long id;
    private Integer entidade;
    private Integer exercicio;
    private Long lote;
    private LocalDate dataGeracao;
    private LocalDate dataReferencia;
    private String usuario;
    private SituacaoLoteBoleto situacaoLoteBoleto;
    /**
     * The all-arguments constructor follows field declaration order, so adding or reordering
     * fields changes its parameter order.
     */
    private List<FormaPagamentoViewDTO> formasPagamento;
}
