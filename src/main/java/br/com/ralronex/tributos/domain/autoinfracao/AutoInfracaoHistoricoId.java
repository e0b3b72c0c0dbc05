/*
 * Key of a history row: the notice id, shared with the owning notice through @MapsId, plus a
 * sequence number that separates entries of the same notice.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class AutoInfracaoHistoricoId implements Serializable {

    @Column(name = "idautoinfracaofiscal")
    private Long autoInfracao;

    private Long sequencia;

}
