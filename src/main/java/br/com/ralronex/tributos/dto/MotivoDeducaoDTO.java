/*
 * Data carrier for a deduction reason, holding its description, entity, exercise and deduction
 * type.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoDeducao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class MotivoDeducaoDTO {
    private Long id;
    private Long entidade;
    private String descricao;
    private Long exercicio;
    private TipoDeducao tipoDeducao;
}
