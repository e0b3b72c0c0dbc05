/*
 * Embeddable composite key made of three required Long ids, with the monetary-update id stored in
 * column idReajuste and the debit-installment id in iddebitoparcelareceita. Lombok equality and
 * hash use all three fields, so keys match only when every id matches.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EstornoAtualizacaoMonetariaItemId implements Serializable{
	
	@NotNull
	private Long idEstorno;
	
	@NotNull
	@Column(name="idReajuste")
	private Long idAtualizacaoMonetaria;
	
	@NotNull
	@Column(name="iddebitoparcelareceita")
	private Long idDebitoParcelaTributo;
	
}
