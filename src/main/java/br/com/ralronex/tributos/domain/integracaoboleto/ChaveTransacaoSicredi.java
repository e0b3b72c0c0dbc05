/*
 * Persists a transaction key together with its expiry and the Convenio it belongs to. The expiry
 * is stored twice: as a LocalDateTime and as a separate string column.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.tributos.domain.Convenio;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribsicredichavetransacao")
public class ChaveTransacaoSicredi {

	@Id
	@EloSequence(sequenceName = "s05idsicredichavetransacao")
	@Column(name = "idsicredichavetransacao")
	private Long id;

	@Column(name = "chavetransacao")
	private String chave;

	@Column(name = "dataexpiracao")
	private LocalDateTime expiracao;

	@Column(name = "dataexpiracao_str")
	private String expiracaoStr;

	/**
	 * The join matches this row's convenio column to the column named convenio in the Convenio
	 * table, so several keys can share one Convenio.
	 */
	@ManyToOne
	@JoinColumn(name = "convenio", referencedColumnName = "convenio")
	private Convenio convenio;

}
