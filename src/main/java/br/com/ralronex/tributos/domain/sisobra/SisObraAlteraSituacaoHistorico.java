/*
 * JPA entity for table sisobraaltsituacaohistorico, one row per recorded send of a
 * SisObraAlteracaoSituacao. It keeps the outgoing, signed and returned XML as raw bytes, along
 * with a sequence number, a one-character status, the sending user, the date and an internal error
 * text. Lombok supplies the no-arg constructor JPA needs and every getter and setter.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "sisobraaltsituacaohistorico")
@NoArgsConstructor
@Getter
@Setter
public class SisObraAlteraSituacaoHistorico {

	@Id
	@EloSequence(sequenceName = "s05sisobraaltsithistorico")
	@Column(name = "id")
	private Long id;

	/**
	 * Many history rows may point at one alteration record through the idalterasituacao column.
	 * With no fetch setting, JPA's ManyToOne default loads it eagerly.
	 */
	@ManyToOne
	@JoinColumn(name = "idalterasituacao", referencedColumnName = "id")
	private SisObraAlteracaoSituacao sisObraAlteracaoSituacao;

	@Column(name = "sequencia")
	private Long sequencia;

	@Column(name = "statusenvio", length = 1)
	private String statusEnvio;

	@Column(name = "usuarioenvio", length = 50)
	private String usuarioEnvio;

	@Column(name = "dataenvio")
	private LocalDate dataEnvio;

	@Column(name = "xmlenvio")
	private byte[] xmlEnvio;

	@Column(name = "xmlenvioassinado")
	private byte[] xmlEnvioAssinado;

	@Column(name = "xmlretorno")
	private byte[] xmlRetorno;
	
	@Column(name = "errointerno")
	private String erroInterno;
}
