/*
 * Persists one row of tribcomunicadoecarta per record, tying a Comunicado to a batch number, a
 * matrix code, a stored file id and a generation date. Lombok generates the accessors, equals,
 * hashCode and the no-argument constructor that JPA needs.
 */
package br.com.ralronex.tributos.domain.ecarta;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Comunicado;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;

@Data
@Entity
@Table(name = "tribcomunicadoecarta")
@NoArgsConstructor(force = true)
public class ComunicadoECarta implements EloEntity<Long> {

	/**
	 * The key comes from sequence S05IDCOMUNICADOECARTA, applied on merge as well as insert, and
	 * cannot be updated once written.
	 */
	@Id
	@Column(name = "idcomunicadoecarta", updatable = false, nullable = false)
	@EloSequence(sequenceName = "S05IDCOMUNICADOECARTA", applyOnMerge = true)
	private Long id;

	/**
	 * A lazy join over three columns at once: entidade, exercicio and idcomunicado in this table
	 * must together match the same columns of the Comunicado row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas(value = {
			@JoinColumnOrFormula(column = @JoinColumn(name = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "idcomunicado", referencedColumnName = "idcomunicado")) })
	private Comunicado comunicado;

	private Long lote;

	private String matriz;

	private Long idArquivoS3;

	private LocalDate dataGeracao;
}
