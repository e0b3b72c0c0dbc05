/*
 * JPA entity for one line of a protest return file. It keeps the raw text, its sequence in the
 * file, processing and error flags with a note, the parsed title, notary and occurrence fields,
 * and a link to the parent file record.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPROTESTOARQRETORNODETALHE")
@Getter
@Setter
@ToString(exclude = "idprotestoarqretorno")
@EqualsAndHashCode(exclude = "idprotestoarqretorno")
public class ProtestoArqRetornoDetalhe {
	
	@Id
	@Column(nullable = false, updatable = false)
	@EloSequence(sequenceName = "seq_protesto_arquivo_ret_det")
	private Long idProtestoArqRetornoDetalhe;

	@Column
	private Long sequenciaArquivo;

	@Column(length = 1000)
	private String linhaArquivo;

	@Column
	private Boolean processado;

	@Column
	private Boolean erro;

	@Column(length = 4000)
	private String observacao;

	@Column
	private Long idProtesto;
	
	/**
	 * Precision 17 with scale 2 allows up to 15 integer digits and 2 decimal places.
	 */
	@Column(precision = 17, scale = 2)
	private BigDecimal valorTitulo;
	
	@Column(precision = 17, scale = 2)
	private BigDecimal saldoTitulo;
	
	@Column
	private Long codigoCartorio;
	
	@Column(length = 10)
	private String numeroProtocoloCartorio;
	
	@Column
	private LocalDate dataProtocolo;
	
	@Column(length = 1)
	private String codigoOcorrencia;
	
	@Column
	private LocalDate dataoCorrencia;
	
	@Column(precision = 17, scale = 2)
	private BigDecimal valorCustasCartorio;	
	
	@Column(length = 2)
	private String codigoIrregularidade;
	
	@Column(precision = 17, scale = 2)
	private BigDecimal valorCustasDistribuicao;
	
	@Column(length = 2)
	private String codigoIrregularidadeCompl;
	
	@Column
	private Long numeroSequencialRegistro;
	
	@Column
	private Long numeroCodigoPortador;
	
	@Column(length = 40)
	private String nossoNumero;
	
	/**
	 * Lazy fetch loads the parent file only on access, and JsonIgnore keeps it out of JSON output.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idprotestoarqretorno")
	@MetaModelIgnore
	@JsonIgnore
	private ProtestoArqRetorno idprotestoarqretorno;
}
