/*
 * JPA entity for one row of tribsupersimplesarqeventocnpj, keyed by the parent file event plus a
 * sequence number. Column evento is mapped twice: codigoEvento is the writable value, and evento
 * is a read-only association that loads the matching SuperSimplesEvento. getDescricaoEvento joins
 * the two into display text.
 */
package br.com.ralronex.tributos.domain.supersimples.evento;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimplesarqeventocnpj")
public class SuperSimplesArquivoEventoCnpj implements EloEntity<SuperSimplesArquivoEventoCnpjId>, Serializable {

	@EmbeddedId
	private SuperSimplesArquivoEventoCnpjId id;

	/**
	 * Bean Validation rejects values longer than 20 characters.
	 */
	@Length(max = 20)
	private String cnpj;

	private String natureza;

	/**
	 * This is the only mapping that writes column evento, so change the event here and not through
	 * the association below.
	 */
	@Column(name = "evento")
	private Long codigoEvento;

	/**
	 * IGNORE leaves evento null when no SuperSimplesEvento matches the code, rather than making
	 * the load fail.
	 */
	@ManyToOne
	@JoinColumn(name = "evento", referencedColumnName = "evento", insertable = false, updatable = false)
	@NotFound(action = NotFoundAction.IGNORE)
	private SuperSimplesEvento evento;

	@Column(name = "datafato")
	private LocalDate dataFatoMotivador;

	private LocalDate dataEfeito;

	private String processoJudicial;

	private String processoAdministrativo;

	private String observacao;

	private LocalDate dataOcorrencia;

	private String horaOcorrencia;

	private Long numeroOpcao;

	private Long numeroOpcaoSimei;

	private Long codigoMunicipio;

	private String codigoUf;

	@Column(name = "codigoua")
	private Long codigoUnidadeAdministrativa;

	private String tipoRegistro;

	/**
	 * Not persisted. With a null code it returns null; code 5 with no loaded description gives
	 * "5"; with description "X" it gives "5 - X".
	 */
	@Transient
	public String getDescricaoEvento() {
		if (codigoEvento == null) {
			return null;
		}

		if (evento == null || evento.getDescricao() == null) {
			return codigoEvento.toString();
		} else {
			return codigoEvento + " - " + evento.getDescricao();
		}
	}

}
