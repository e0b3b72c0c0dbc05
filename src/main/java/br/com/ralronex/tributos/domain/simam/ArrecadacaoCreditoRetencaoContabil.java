/*
 * Maps table tcearrtipocreditoretencao, keyed by idretencaocontabil, to an arrecadacao credit type
 * id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tcearrtipocreditoretencao")
@Data
public class ArrecadacaoCreditoRetencaoContabil implements EloEntity<Long>, TipoArrecadacaoCredito {

	@Id
	@Column(name = "idretencaocontabil")
	private Long id;

	private Long idTceArrTipoCredito;

}
