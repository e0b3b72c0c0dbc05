/*
 * Embeddable composite key that pairs a lazily loaded EstornoDeducaoCredito with three Long ids;
 * Lombok @Data builds equals and hashCode from all four fields, including the referenced entity.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class EstornoDeducaoParcelamentoId implements Serializable {

    /**
     * Loaded lazily, and kept out of JSON serialization and the metamodel, so serializing the key
     * never pulls in the related record.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
    private EstornoDeducaoCredito estornoDeducaoCredito;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    @Column(name = "idestornoparcelamento")
    private Long idEstornoParcelamento;

    @JoinColumn(name = "iddebitoreceita")
    private Long idDebitoReceita;

}
