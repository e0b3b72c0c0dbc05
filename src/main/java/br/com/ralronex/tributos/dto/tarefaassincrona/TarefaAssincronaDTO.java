/*
 * Mutable Lombok bean holding seven fields: two enum-typed, two timestamps and plain identifiers.
 * Lombok generates a no-arg constructor, getters and setters for every field, and equals, hashCode
 * and toString built from all seven fields.
 */
package br.com.ralronex.tributos.dto.tarefaassincrona;

import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class TarefaAssincronaDTO {
    private Long id;
    private TipoTarefaAssincrona tipo;
    /**
     * Held as a bare Long identifier rather than a reference to another object, so nothing here
     * loads or checks what it points to.
     */
    private Long execucaoId;
    private SituacaoTarefaAssincrona situacao;
    private LocalDateTime dataInicio;
    private LocalDateTime dataFim;
    /**
     * Kept as a single String; this class defines no structure for its content.
     */
    private String parametros;
}
