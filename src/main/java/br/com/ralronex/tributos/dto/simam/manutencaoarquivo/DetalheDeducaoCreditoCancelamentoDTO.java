/*
 * Carries one cancellation deduction detail as plain data, with Lombok-generated accessors,
 * equality and constructors.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DetalheDeducaoCreditoCancelamentoDTO implements DetalheRegistroSimAm {

    private Long idCancelamento;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long guiaRecolhimento;
    private Long subdivida;
    private Long parcela;
    /**
     * Generated equals uses BigDecimal.equals, which also compares scale, so values of 1.0 and
     * 1.00 make unequal records.
     */
    private BigDecimal valor;

}
