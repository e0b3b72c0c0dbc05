/*
 * Flattens the composite id of a Projeto into three plain Long fields, so the key can travel
 * without the entity itself.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.Projeto;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ProjetoSubstituidoDTO {
    private Long entidade;
    private Long exercicio;
    private Long projeto;

    /**
     * Reads all three parts through soProjeto.getId(), so a null Projeto, or one whose id is null,
     * throws NullPointerException.
     */
    public static ProjetoSubstituidoDTO from(Projeto soProjeto) {
        return ProjetoSubstituidoDTO.builder().entidade(
                soProjeto.getId().getEntidade()).exercicio(soProjeto.getId().getExercicio()).projeto(soProjeto.getId().getProjeto()).build();
    }
}
