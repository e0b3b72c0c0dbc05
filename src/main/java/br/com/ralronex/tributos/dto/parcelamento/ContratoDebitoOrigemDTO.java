/*
 * Holds one contract-linked debt row: contract number and year, registration, year, debt codes
 * with description, and amount. Lombok's all-args constructor takes the fields in declaration
 * order, so reordering them changes every caller.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ContratoDebitoOrigemDTO {

    private Long numeroContrato;
    private Long anoContrato;

    private Long tipoCadastro;
    private Long cadastroGeral;

    private Long exercicio;


    private Long divida;
    private Long subDivida;
    private String descricaoDivida;

    private BigDecimal valor;

}
