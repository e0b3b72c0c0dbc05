/*
 * Embeddable composite key made of four Long ids; Lombok @Data generates the field-by-field equals
 * and hashCode that JPA composite keys depend on.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class EstornoDeducaoParcelamentoDividaAtivaId implements Serializable {

    private Long idTceDeducaoCreditoDaEst;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    @Column(name = "idDebitoParcelaReceita")
    private Long idDebitoParcelaTributo;

    @Column(name = "idestornoparcelamento")
    private Long idEstornoParcelamento;

}
