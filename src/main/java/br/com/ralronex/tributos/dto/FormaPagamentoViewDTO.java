/*
 * Holds a payment method's id, description and type for display; Lombok generates accessors,
 * equality, toString and both constructors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoFormaPagamento;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FormaPagamentoViewDTO {

    private Long id;
    private String descricao;
    private TipoFormaPagamento tipoFormaPagamento;
}
