/*
 * The composite key of a tax line: seven parts, each marked NotNull for bean validation, with
 * divida and tributo stored in columns guiarecolhimento and receita. Lombok equality covers all
 * seven fields, so keys match only when every part matches. of builds a key from a
 * DebitoParcelaTributo's matching fields, and formatLog renders the key as one dash-joined string
 * for log messages.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DebitoTributoId implements Serializable {

    @NotNull(message = "Entidade é obrigatório na Débito Tributo")
    private Long entidade;
    @NotNull(message = "Exercício vigente é obrigatório na Débito Tributo")
    private Long exercicio;
    @NotNull(message = "Tipo Cadastro é obrigatório para a Débito Tributo")
    private Long tipoCadastro;
    @NotNull(message = "Cadastro Geral é obrigatório para a Débito Tributo")
    private Long cadastroGeral;
    @NotNull(message = "Dívida é obrigatório para a Débito Tributo")
    @Column(name = "guiarecolhimento")
    private Long divida;
    @NotNull(message = "Subdivida é obrigatório para a Débito Tributo")
    private Long subDivida;
    @NotNull(message = "Tributo é obrigatório para a Débito Tributo")
    @Column(name = "receita")
    private String tributo;

    /**
     * The seven values are copied one to one with no null checks, so a missing part only fails
     * later validation.
     */
    public static DebitoTributoId of(DebitoParcelaTributo debitoParcelaTributo){
        DebitoTributoId debitoTributoId = new DebitoTributoId();
        debitoTributoId.setEntidade(debitoParcelaTributo.getEntidade());
        debitoTributoId.setExercicio(debitoParcelaTributo.getExercicio());
        debitoTributoId.setTipoCadastro(debitoParcelaTributo.getTipoCadastro());
        debitoTributoId.setCadastroGeral(debitoParcelaTributo.getCadastroGeral());
        debitoTributoId.setDivida(debitoParcelaTributo.getDivida());
        debitoTributoId.setSubDivida(debitoParcelaTributo.getSubDivida());
        debitoTributoId.setTributo(debitoParcelaTributo.getTributo());

        return debitoTributoId;
    }

    /**
     * Example: entidade 1, exercicio 7, tipoCadastro 2, cadastroGeral 300, divida 40, subDivida 1
     * and tributo "A1" give "1-7-2-300-40-1-A1". A null Long prints as "null".
     */
    public String formatLog(){
     return   String.format("%d-%d-%d-%d-%d-%d-%s",
                getEntidade(),
                getExercicio(),
                getTipoCadastro(),
                getCadastroGeral(),
                getDivida(),
                getSubDivida(),
                getTributo());
    }
}
