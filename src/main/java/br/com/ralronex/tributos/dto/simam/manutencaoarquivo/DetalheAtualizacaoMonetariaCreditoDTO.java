/*
 * Carries one monetary-update credit detail as plain data; Lombok generates getters, setters,
 * equals, hashCode, toString and both constructors.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DetalheAtualizacaoMonetariaCreditoDTO implements DetalheRegistroSimAm {

    /**
     * Field order sets the all-arguments constructor's parameter order, so reordering these fields
     * silently shifts positional arguments.
     */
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
    private BigDecimal valor;

}
