/*
 * Maps a row that ties a Divida, identified by the entidade, exercicio and guiarecolhimento
 * columns, to a FormaPagamento. The table's unique constraint allows at most one row for each
 * combination of those four values. A read-only flag computed by the database reports whether
 * tribvinculocadastroformapag has a row with the same four values.
 */
package br.com.ralronex.tributos.domain.parametros;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Formula;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPARAMCOTADIFERENCIADA", uniqueConstraints = @UniqueConstraint(columnNames = {"entidade",
		"exercicio", "guiarecolhimento", "formapagamento"}))
public class ParametroCotaUnicaDiferenciada implements EloEntity<Long> {

	// No generation strategy is declared, so the id must be assigned before the entity is
	// persisted.
	@Id
	@NotNull
	@Caption("Código")
	@Column(name = "idparamcotadiferenciada")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@NotNull
	@Caption("Dívida")
	@JoinColumns({
			@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
			@JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
			@JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")
	})
	private Divida divida;

	@ManyToOne
	@JoinColumn
	@NotNull
	@Caption("Forma de Pagamento")
	private FormaPagamento formaPagamento;

	// The database evaluates this subquery each time the row is loaded, and the value is never
	// written back; the unqualified column names refer to this row's own columns.
	@Formula("(select count(1) > 0 from tribvinculocadastroformapag v where v.guiarecolhimento = guiarecolhimento "
			+ "and v.formapagamento = formapagamento "
			+ "and v.exercicio = exercicio and v.entidade = entidade )")
	private Boolean hasCadastroVinculado;
}
