/*
 * Maps one item of a contributor credit to the tribcreditocontribuinteitem table as a JPA entity.
 * Each item points back to its parent credit through a three-column key and to the tax installment
 * revenue it relates to. It also carries that item's amounts split into principal, interest, fine,
 * correction and their discounts.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribcreditocontribuinteitem")
@NoArgsConstructor
@Getter
@Setter
@ToString(exclude = { "creditoContribuinte" })
@EqualsAndHashCode(of = { "id" })
public class CreditoContribuinteItem {

	// The id has no generator mapping, so it must be assigned before the item is persisted.
	@Id
	@Column(name = "idcreditocontribuinteitem")
	private Long id;

	// Loaded lazily and kept out of JSON and toString, so printing or serializing an item never
	// walks into the parent credit.
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnoreProperties("itens")
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumns({
			// The parent is found by its composite key of entity, fiscal year and credit number,
			// and all three columns must match.
			@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
			@JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
			@JoinColumn(name = "creditocontribuinte", referencedColumnName = "creditocontribuinte") })
	private CreditoContribuinte creditoContribuinte;

	// A plain ManyToOne defaults to eager fetching in JPA, so loading an item also loads its
	// installment revenue row.
	@ManyToOne
	@JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;

	// Every amount starts at zero rather than null, so a new item can be summed at once.
	private BigDecimal valorLancado = BigDecimal.ZERO;
	private BigDecimal valorDevolvido = BigDecimal.ZERO;
	private BigDecimal valorPrincipal = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	private BigDecimal valorEstornado = BigDecimal.ZERO;
	private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;
	private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
	private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
	private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

}
