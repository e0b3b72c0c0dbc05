/*
 * Serializable composite key built from four Long parts. Lombok generates getters, setters,
 * equality, hashing and toString over all four fields, so two keys with the same parts are equal
 * and hash alike.
 */
package br.com.ralronex.tributos.domain.projeto;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ProjetoResponsavelPK implements Serializable {
    
    private Long entidade;
    private Long exercicio;
    private Long projeto;
    private Long sequencia;
    
    /**
     * Builds a key by setting each part through its setter in turn. Null arguments are stored as
     * null, not rejected.
     */
    public static ProjetoResponsavelPK from(Long entidade, Long exercicio, Long projeto, Long sequencia) {
        ProjetoResponsavelPK projetoResponsavelPK = new ProjetoResponsavelPK();

        projetoResponsavelPK.setEntidade(entidade);
        projetoResponsavelPK.setExercicio(exercicio);
        projetoResponsavelPK.setProjeto(projeto);
        projetoResponsavelPK.setSequencia(sequencia);

        return projetoResponsavelPK;
    }
}
