/*
 * Embeddable composite key that ties one reversal to a CreditoContribuinteItem and a
 * DebitoParcelaTributo. All three many-to-one links are lazy and declared non-nullable, so a key
 * needs all three set. Lombok equality and hashing cover all three fields.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EstornoArrecadacaoCreditoCreditoContribuinteId implements Serializable {

	/**
	 * Kept out of JSON and the metamodel, as is the credit item below; parcelaTributo has neither
	 * annotation, so it is still serialised.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idtcearrtipocreditoest", referencedColumnName = "idtcearrtipocreditoest", nullable = false)
	private EstornoArrecadacaoCredito estornoArrecadacaoCredito;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
	private CreditoContribuinteItem creditoContribuinteItem;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
	private DebitoParcelaTributo parcelaTributo;

	
}
