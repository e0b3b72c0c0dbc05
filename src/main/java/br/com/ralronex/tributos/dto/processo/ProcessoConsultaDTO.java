/*
 * Common shape for a process lookup result from either source; Lombok generates the builder,
 * accessors and both constructors.
 */
package br.com.ralronex.tributos.dto.processo;

import br.com.ralronex.tributos.enums.OrigemConsultaProcesso;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProcessoConsultaDTO {

    private String id;
    private Long numero;
    private Long exercicio;
    private String numeroExercicio;
    private TipoProcessoConsultaDTO tipo;
    private String descricaoAssunto;
    /**
     * Each shown adapter sets a fixed constant here.
     */
    private OrigemConsultaProcesso origem;
}
