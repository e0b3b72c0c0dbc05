/*
 * JPA entity for one row of table tribsupersimplesarqevento, holding a file name, import date,
 * user, hash, file id and a situation. Rows in SuperSimplesArquivoEventoCnpj point back to it
 * through their composite key. Lombok builds the accessors, and equals, hashCode and toString use
 * only id.
 */
package br.com.ralronex.tributos.domain.supersimples.evento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.supersimples.evento.SituacaoSuperSimplesArquivoEvento;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimplesarqevento")
public class SuperSimplesArquivoEvento implements EloEntity<Long> {

	/**
	 * The id comes from the named sequence, and equality rests on it alone, so two unsaved
	 * instances whose ids are both null compare equal.
	 */
	@Id
	@Column(name = "idarquivoevento")
	@EloSequence(sequenceName = "s05SuperSimplesCNPJArqEvento")
	private Long id;

	@Column(name = "arquivo")
	private String nomeArquivo;

	private LocalDate dataImportacao;

	private String usuario;

	private String hash;

	private Long idArquivo;

	/**
	 * The enum constant's name is stored, so renaming a constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private SituacaoSuperSimplesArquivoEvento situacao;

}
