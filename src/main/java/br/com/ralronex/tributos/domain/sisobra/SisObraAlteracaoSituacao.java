/*
 * JPA entity for table sisobraalteracaosituacao describing one situation change. It holds document
 * type (current and original), number, date and cancellation date, protocol numbers, reference
 * year and month, batch, return code and text, and the sent, signed and returned XML as raw bytes.
 * It implements EloEntity keyed by Long and Serializable, and Lombok generates the no-arg
 * constructor, getters and setters.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "sisobraalteracaosituacao")
@Getter
@Setter
@NoArgsConstructor
public class SisObraAlteracaoSituacao implements EloEntity<Long>, Serializable {

	/**
	 * The id comes from the s05sisobraidalteracaosituacao sequence via EloSequence.
	 * SisObraAlteraSituacaoHistorico rows store this id in their idalterasituacao column.
	 */
	@Id
	@Column(name="id")
	@EloSequence(sequenceName="s05sisobraidalteracaosituacao")
	private Long id;
	
	@Column(name = "tipodocumento")
	private Long tipoDocumento;
	
	@Column(name = "tipodocumentooriginal")
	private Long tipoDocumentoOriginal;
	
	@Column(name = "numerodocumento")
	private String numeroDocumento;
	
	@Column(name = "datadocumento")
	private LocalDate dataDocumento;
	
	@Column(name = "datacancelamento")
	private LocalDate dataCancelamento;
	
	@Column(name = "situacaoalteracao")
	private Long situacaoAlteracao;
	
	@Column(name = "numeroprotocolo")
	private String numeroProtocolo;
	
	@Column(name = "ano")
	private Long ano;
	
	@Column(name = "mes")
	private Long mes;
	
	@Column(name = "codigoretorno")
	private String codigoRetorno;
	
	@Column(name = "descricaoretorno")
	private String descricaoRetorno;
	
	@Column(name="lote")
	private Long lote;
	
	@Column(name="numeroprotocoloenvio")
	private String numeroProtocoloEnvio;
	
	@Column(name = "xmlEnviado")
	private byte[] xmlEnviado;
	
	@Column(name = "xmlEnviadoAssinado")
	private byte[] xmlEnviadoAssinado;
	
	@Column(name = "xmlRetorno")
	private byte[] xmlRetorno;
	
	/**
	 * These are Boolean wrappers rather than primitives, so a row can hold null here as well as
	 * true or false.
	 */
	@Column(name = "enviado")
	private Boolean enviado;
	
	@Column(name = "enviadoComSucesso")
	private Boolean enviadoComSucesso;

	@Column(name = "numerodocumentosisobra")
	private String numeroDocumentoSisObra;

}
