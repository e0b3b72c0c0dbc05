/*
 * Composite embeddable key of five Long parts for ArrecadacaoAnualMesDivida. Lombok gives value
 * equality over all five fields, which JPA needs to match keys.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ArrecadacaoAnualMesDividaId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long mes;

    private Long tipoCadastro;

    private Long guiaRecolhimento;

    /**
     * Fills each field through its setter in the same order the fields are declared. The result
     * equals one made with the all-args constructor from the same arguments.
     */
    public static ArrecadacaoAnualMesDividaId of(Long entidade, Long exercicio, Long mes, Long tipoCadastro,
            Long guiaRecolhimento) {
        ArrecadacaoAnualMesDividaId id = new ArrecadacaoAnualMesDividaId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        id.setMes(mes);
        id.setTipoCadastro(tipoCadastro);
        id.setGuiaRecolhimento(guiaRecolhimento);
        return id;
    }

}
