/*
 * Maps a link row from a retention record's id to a credit entry id, typed as a credit entry.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tceretencaolanccredito")
@Data
public class RetencaoLancamentoCredito implements EloEntity<Long>, TipoLancamentoCredito {

	/**
	 * No sequence here, so the caller must set the id.
	 */
	@Id
	@Column(name = "idretencaocontabil")
	private Long id;
	private Long idTceLancCredito;
}
