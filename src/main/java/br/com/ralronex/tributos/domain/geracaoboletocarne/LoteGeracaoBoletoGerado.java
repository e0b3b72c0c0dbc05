/*
 * Records a boleto produced for a batch item under a given payment form. It links the item, the
 * form and the Bloqueto row by foreign keys.
 */
package br.com.ralronex.tributos.domain.geracaoboletocarne;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.FormaPagamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribloteboletogerado")
public class LoteGeracaoBoletoGerado implements EloEntity<Long> {

	/**
	 * Unlike the other batch entities, the sequence annotation here also sets applyOnMerge.
	 */
	@Id
	@EloSequence(sequenceName = "s05_loteboletogerado_seq", applyOnMerge = true)
	private Long id;

	/**
	 * Lazy and excluded from JSON, so serialising this row doesn't fetch the owning item.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idloteitem", referencedColumnName = "id")
	@JsonIgnore
	private LoteGeracaoBoletoItem loteItem;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "formapagamento", referencedColumnName = "formapagamento")
	private FormaPagamento formaPagamento;

	/**
	 * Joins on the Bloqueto's idkey column, not on an id column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idboleto", referencedColumnName = "idkey")
	private Bloqueto boleto;

}
