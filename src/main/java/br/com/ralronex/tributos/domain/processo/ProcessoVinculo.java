/*
 * Persistence entity for the tribprocessovinculo table, holding a process reference as number,
 * exercicio, type and UUID with a required origin. Lombok @Data generates accessors, equals,
 * hashCode and toString over every field.
 */
package br.com.ralronex.tributos.domain.processo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.OrigemConsultaProcesso;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name="tribprocessovinculo")
@Data
public class ProcessoVinculo implements EloEntity<Long>, Serializable {

    /**
     * The key comes from the s05tribprocessovinculo sequence through EloSequence, also on merge.
     */
    @Id
    @Column(name = "idprocessovinculo")
    @EloSequence(sequenceName = "s05tribprocessovinculo", applyOnMerge = true)
    private Long id;

    /**
     * Stored as the constant name, so renaming an OrigemConsultaProcesso constant strands existing
     * rows, and each name must fit 20 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "origem", length = 20, nullable = false)
    private OrigemConsultaProcesso origem;

    @Column(name = "numero")
    private Long numero;

    @Column(name = "exercicio")
    private Long exercicio;

    @Column(name = "tipoprocesso")
    private Long tipoProcesso;

    @Column(name = "uuidprocesso", length = 40)
    private String uuidProcesso;

}
