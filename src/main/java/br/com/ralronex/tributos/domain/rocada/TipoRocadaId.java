/*
 * Composite key of TipoRocada: entidade and exercicio, both required, plus an id drawn from a
 * sequence whose name template embeds the entidade and exercicio values.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class TipoRocadaId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    @Column(name = "idtiporocada")
    @EloSequence(sequenceName = "S05TIPOROCADA_#{entidade}_#{exercicio}", applyOnMerge = true)
    private Long id;
}
