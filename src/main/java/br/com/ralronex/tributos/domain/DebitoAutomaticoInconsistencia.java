/*
 * Records one inconsistency found in a line of an automatic debit confirmation file. It keeps the
 * raw line, the kind of problem and the fields read from that line.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.DebitoAutomaticoInconsistenciaConverter;
import br.com.ralronex.tributos.enums.DebitoAutomaticoInconsistenciaEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBDEBITOAUTOMATINCONSISTDET")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = { "id" })
@ToString
public class DebitoAutomaticoInconsistencia implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "S05DEBITOAUTOMATINCONSISTDET")
	private Long id;

	// This side owns the idarquivo column, so adding an item only to the parent's list does not
	// link it. Lazy loading and the toString exclusion keep an inconsistency from loading its
	// file.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idarquivo", referencedColumnName = "id")
	@JsonIgnore
	@ToString.Exclude
	private DebitoAutomaticoArquivoConfirmacao arquivoConfirmacao;

	// The raw line is kept as text so the record can be checked against the file.
	private String linha;

	// The converter maps the enum to and from its stored column value.
	@Convert(converter = DebitoAutomaticoInconsistenciaConverter.class)
	private DebitoAutomaticoInconsistenciaEnum inconsistencia;

	private String identificacaoEmpresa;
	private String identificacaoBanco;
	private Long banco;
	private String agencia;
	// The date is stored as three separate numbers, and nothing here checks that they form a valid
	// date.
	private Long dia;
	private Long mes;
	private Long ano;
	private Long codigoMovimentacao;

}
