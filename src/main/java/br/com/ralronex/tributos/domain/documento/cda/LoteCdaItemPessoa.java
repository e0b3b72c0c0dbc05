/*
 * Links a Pessoa to a CDA lot item with a principal flag and a validity flag taken from the
 * person's CPF/CNPJ check, plus room for a message explaining an invalid entry.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "triblotecdaitempessoa")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LoteCdaItemPessoa implements EloEntity<Long> {
	
	@Id
	@EloSequence(sequenceName = "SLOTECDAITEMPESSOA", applyOnMerge = true)
	@EqualsAndHashCode.Include
	private Long id;
	
	@ManyToOne
	@JoinColumn(name = "IDPESSOA", nullable = false)
	@JsonIgnoreProperties({"enderecos", "bancos", "contatos"})
	private Pessoa pessoa;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idlotecdaitem", referencedColumnName = "id", nullable = false)
	@JsonIgnore
	@MetaModelIgnore
	@ToString.Exclude
	private LoteCdaItem loteItem;
	
	/**
	 * Defaults to false until of copies the person's CPF/CNPJ check.
	 */
	private Boolean valido = Boolean.FALSE;
	
	private String mensagemInvalida;
	
	/**
	 * Left null unless set, for example through of.
	 */
	private Boolean principal;
	
	/**
	 * Sets the back-reference to the item, so the row can be saved through the item's cascade;
	 * pessoa must be non-null because its document check is called here, and mensagemInvalida
	 * stays unset.
	 */
	public static LoteCdaItemPessoa of(Pessoa pessoa, LoteCdaItem loteCdaItem, Boolean principal) {
		LoteCdaItemPessoa loteCdaItemPessoa = new LoteCdaItemPessoa();
		loteCdaItemPessoa.setLoteItem(loteCdaItem);
		loteCdaItemPessoa.setPessoa(pessoa);
		loteCdaItemPessoa.setValido(pessoa.isValidCnpjCpf());
		loteCdaItemPessoa.setPrincipal(principal);
		return loteCdaItemPessoa;
	}

}
