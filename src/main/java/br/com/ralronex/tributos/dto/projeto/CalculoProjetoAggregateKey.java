/*
 * Holds a grouping key for project calculations; Lombok's @Data makes equals and hashCode compare
 * all five fields, nulls included.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.Utilizacao;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CalculoProjetoAggregateKey {

    private Long projetoItem;
    private Long divida;
    private Long idUtilizacao;
    private Utilizacao utilizacao;
    private Boolean calculoPorUtilizacao = Boolean.FALSE;

}
