/*
 * JPA entity for one installment plan processed in a batch reversal run. It records the plan, the
 * item's outcome status and any error text.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tribgeraestornoparloteitem")
@Getter
@Setter
public class GeracaoEstornoParcelamentoEmLoteItem implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_gera_estparlote_item")
	private Long id;
	
	/**
	 * This is the owning side of the batch's itens list. It is required and hidden from JSON so an
	 * item does not serialize its batch again.
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "idgeracao")
	@JsonIgnore
	private GeracaoEstornoParcelamentoEmLote geracao;
	
	/**
	 * JSON exposes only the plan's id, anoContrato and numeroContrato, not the whole entity.
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "idparcelamento")
	@JsonIncludeProperties({"id", "anoContrato", "numeroContrato"})
	private Parcelamento parcelamento;

	/**
	 * Stored by enum name in a column of at most 20 characters.
	 */
	@NotNull
	@Column(length = 20)
	@Enumerated(EnumType.STRING)
	private SituacaoGeracaoEstornoParcelamentoItem situacao;
	
	/**
	 * The text column places no length limit on the error message.
	 */
	@Column(columnDefinition = "text")
	private String mensagemErro;

}
