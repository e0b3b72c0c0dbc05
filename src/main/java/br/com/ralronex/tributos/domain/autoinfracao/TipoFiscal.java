/*
 * Maps a fiscal type as a generated numeric id plus a free-text description held in the
 * TRIBTIPOFISCAL table.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "TRIBTIPOFISCAL")
public class TipoFiscal implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05CDSTIPOFISCAL")
	@Column(name = "tipofiscal")
	private Long id;
	private String descricao;
}
