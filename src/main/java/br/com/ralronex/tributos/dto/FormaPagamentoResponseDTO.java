/*
 * Serializable payment-method record pairing a due date with the linked debit's id and
 * description; Lombok generates its accessors and constructors.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Constructor parameters follow the field declaration order, so reordering the fields reorders the
 * arguments.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class FormaPagamentoResponseDTO implements Serializable {

    private Long idFormaPagamento;
    private String descricao;
    private LocalDate vencimento;
    private Long idDebito;
    private String descricaoDebito;
    private Long pessoa;
}
