/*
 * Carries one tribute row of a debt installment: seven Long key fields that identify the
 * installment, the tribute code, and optionally idDebitoParcelaReceita and a tribute description.
 * Lombok generates accessors, equals/hashCode, a builder, and no-arg and all-field constructors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO de resposta para listagem de tributos do débito parcela.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DebitoParcelaTributoDTO {

    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long parcela;

    private Long idDebitoParcelaReceita;

    private String tributo;
    private String descricaoTributo;

    /**
     * Eight-argument constructor fills only the key and tributo, so idDebitoParcelaReceita and
     * descricaoTributo stay null.
     */
    public DebitoParcelaTributoDTO(Long entidade, Long exercicio, Long tipoCadastro,
                                   Long cadastroGeral, Long divida, Long subDivida,
                                   Long parcela, String tributo) {
        this.entidade = entidade;
        this.exercicio = exercicio;
        this.tipoCadastro = tipoCadastro;
        this.cadastroGeral = cadastroGeral;
        this.divida = divida;
        this.subDivida = subDivida;
        this.parcela = parcela;
        this.tributo = tributo;
    }
}
