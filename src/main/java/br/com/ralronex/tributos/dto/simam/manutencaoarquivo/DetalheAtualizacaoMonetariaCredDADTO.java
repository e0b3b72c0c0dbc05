/*
 * Mutable Lombok data holder for one detail record, usable as a DetalheRegistroSimAm, with
 * accessors, equality and toString generated.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class DetalheAtualizacaoMonetariaCredDADTO implements DetalheRegistroSimAm {
    private String origem;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subdivida;
    private Long parcela;
    private Long exercicioPagamento;
    private Long pagamento;
    private Long idParcelamento;
    private Long idReajuste;
    private String receita;
    /**
     * Generated equals uses BigDecimal.equals, so 1.0 and 1.00 make records unequal.
     */
    private BigDecimal valor;
}
