/*
 * Two-Long composite key for DebitoInscricaoDividaAtiva; idDebitoParcelaTributo is stored in
 * column iddebitoparcelareceita.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class DebitoInscricaoDividaAtivaId implements Serializable {

    private Long idtceinsccreditoda;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaTributo;

}
