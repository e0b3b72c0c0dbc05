/*
 * Holds, with Lombok-generated accessors, equals, hashCode and toString, one comparison row:
 * fields ending in Atual describe the current side, and those ending in Comparacao describe the
 * side it is compared against.
 */
package br.com.ralronex.tributos.calculo.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of the comparison of a cadastro's calculated values between two exercícios (filled by CalculoComparativoValoresRowMapper).
 */
@Data
@NoArgsConstructor
public class CalculoComparativoValoresDTO {

    private Long cadastroGeralAtual;

    private Long cadastroGeralComparacao;

    private String cnpjCpf;

    private String descricaoGuiaAtual;

    private String descricaoGuiaComparacao;

    /**
     * BigDecimal equality counts scale, so the generated equals treats 1.0 and 1.00 as different
     * values.
     */
    private BigDecimal diferencaPerc;

    private BigDecimal diferencaValor;

    private Long entidadeAtual;

    private Long entidadeComparacao;

    private Long exercicioAtual;

    private Long exercicioComparacao;

    private Long guiaRecolhimentoAtual;

    private Long guiaRecolhimentoComparacao;

    private String nome;

    private Long subdividaComparacao;

    private Long tipoCadastroAtual;

    private Long tipoCadastroComparacao;

    private BigDecimal valorAnterior;

    private BigDecimal valorAtual;

}
