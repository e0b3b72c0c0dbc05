/*
 * Composite key for a segment row: the idMemoriaCadastro column plus a sequence-backed idKey, with
 * Lombok equals and hashCode over both so equal keys match.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@ToString
@EqualsAndHashCode
public class ImobiliarioSegmentoMemoriaId implements Serializable {

    @Getter
    @Setter
    @Column(name = "idmemoriacadastro")
    private Long idMemoriaCadastro;

    @Getter
    @Setter
    @EloSequence(sequenceName = "S_TRIBIMOBSEGMEM_IDKEY")
    private Long idKey;

}
