/*
 * Carries the four identifying values of a Contencioso, which `from` copies straight from the
 * entity.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Contencioso;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ContenciosoIdDTO {

    private Long id;
    private Long entidade;
    private Long exercicio;
    private Long contencioso;

    public static ContenciosoIdDTO from(Contencioso entity) {
        ContenciosoIdDTO dto = new ContenciosoIdDTO();
        dto.setId(entity.getId());
        dto.setEntidade(entity.getEntidade());
        dto.setExercicio(entity.getExercicio());
        // The entity's contenciosoId goes into the field named contencioso, while id holds the
        // entity's own id.
        dto.setContencioso(entity.getContenciosoId());
        return dto;
    }

}
