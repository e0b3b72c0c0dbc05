/*
 * Persisted fine rule in TRIBENTCORRMULTA, keyed by EntidadeCorrecaoMultaId. It holds a day count,
 * a percentage, flags for the active-debt and installment cases, and a cut-off date with a second
 * percentage. It is a plain data holder with Lombok accessors and no logic of its own.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "TRIBENTCORRMULTA")
public class EntidadeCorrecaoMulta implements EloEntity<EntidadeCorrecaoMultaId>, Serializable {

	@EmbeddedId
	private EntidadeCorrecaoMultaId id;
	private Long numeroDias;
	private BigDecimal percentual;
	private Boolean dividaAtiva;
	private Boolean parcelado;

	private LocalDate dataCorteDividaAtiva;
	private BigDecimal percentualAposDataCorteDA;

}
