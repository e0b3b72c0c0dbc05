/*
 * Maps one log row for an update of judicial process numbers: the time, user, applied value, batch
 * flag, batch and certificate lists as text, success flag and message. Lombok generates a builder,
 * no-arg and all-args constructors, and equals, hashCode and toString over every field.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "logatualizacaonumprocjudicial")
public class LogAtualizacaoNumeroProcessoJudicial implements EloEntity<Long>, Serializable {
	
	/**
	 * The key is drawn from the named sequence, and because it takes part in equality, hashCode
	 * changes once the id is assigned.
	 */
	@Id
	@EloSequence(sequenceName = "S_05_LOGATUALNUMPROCJUDISEQ")
	private Long id;
	
	private LocalDateTime data;
	
	private String usuario;
	
	@Column(name = "valoraplicado")
	private String valorAplicado;
	
	@Column(name = "porlote")
	private Boolean porLote;
	
	private String lotes;
	
	private String certidoes;
	
	private Boolean sucesso;
	
	private String message;
}
