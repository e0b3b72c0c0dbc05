/*
 * Mutable holder that identifies a record by entidade, exercicio, lote and sequencia, with the
 * motivoDeducao id to set.
 */
package br.com.ralronex.tributos.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AtualizaMotivoDeducaoDTO {

    private Long entidade;
    private Long exercicio;
    private Long lote;
    private Long sequencia;
    private Long motivoDeducao;
}
