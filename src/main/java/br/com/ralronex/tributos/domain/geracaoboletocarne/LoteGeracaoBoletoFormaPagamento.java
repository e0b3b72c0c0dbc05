/*
 * Join entity linking a boleto batch to one payment form, holding the idlote and formapagamento
 * foreign keys that back the batch's formasPagamento list.
 */
package br.com.ralronex.tributos.domain.geracaoboletocarne;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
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
@Table(name = "tribloteboletoformapagamento")
public class LoteGeracaoBoletoFormaPagamento implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05_loteformapagamento_seq")
	private Long id;

	/**
	 * Lazy and hidden from JSON, so serialising this row neither loads the batch nor loops back
	 * through its formasPagamento list.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idlote", referencedColumnName = "id")
	@JsonIgnore
	private LoteGeracaoBoleto lote;

	/**
	 * Joins on the formapagamento column of FormaPagamento rather than on an id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "formapagamento", referencedColumnName = "formapagamento")
	private FormaPagamento formaPagamento;

}
