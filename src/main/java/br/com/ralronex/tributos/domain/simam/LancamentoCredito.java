/*
 * JPA entity for a credit posting row in table tcelanccredito, holding credit number and year,
 * enum classifications stored through converters, posting date, amount and the owned list of
 * per-tax child rows. A read-only Hibernate formula derives whether import errors exist for the
 * row, and the getter exposes it as a Boolean.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.ClassificacaoTipoTributoConverter;
import br.com.ralronex.tributos.converter.TipoNaturezaCreditoConverter;
import br.com.ralronex.tributos.converter.TipoOperacaoCreditoConverter;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;
import org.hibernate.envers.NotAudited;

/**
 * Equality and hash use only id, so two unsaved instances with null ids compare equal; toString
 * skips the child list so printing never walks it.
 */
@Getter
@Setter
@Entity
@Table(name = "tcelanccredito")
@ToString(exclude = "lancamentoCreditoTributos")
@EqualsAndHashCode(of = "id")
public class LancamentoCredito implements EloEntity<Long> {

	@Id
	@Column(name = "idtcelanccredito")
	@EloSequence(applyOnMerge = true, sequenceName = "S05IDTCELANCCREDITO")
	private Long id;

	private Long nrCredito;

	private Long nrAnoCredito;

	@Column(name = "idtiponaturezacredito")
	@Convert(converter = TipoNaturezaCreditoConverter.class)
	private TipoNaturezaCredito tipoNaturezaCredito;

	@Column(name = "idtipocredito")
	@Convert(converter = ClassificacaoTipoTributoConverter.class)
	private ClassificacaoTipoTributo tipoCredito;

	@Column(name = "idtipooperacaocredito")
	@Convert(converter = TipoOperacaoCreditoConverter.class)
	private TipoOperacaoCredito tipoOperacaoCredito;

	/**
	 * New instances default to today's date and a zero amount; loaded rows replace these with
	 * column values.
	 */
	@Column(name = "dtlancamento")
	private LocalDate dataLancamento = LocalDate.now();

	@Column(name = "vllancamento")
	private BigDecimal valorLancamento = BigDecimal.ZERO;

	/**
	 * Children point back through their composite id; with cascade ALL and orphanRemoval, removing
	 * an element from this list deletes its row on flush, and Envers does not audit the list.
	 */
	@NotAudited
	@OneToMany(mappedBy = "id.lancamentoCredito", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<LancamentoCreditoTributo> lancamentoCreditoTributos = new ArrayList<>();

	public void setHasErros(Long hasErros) {
		this.hasErros = hasErros;
	}

	// 1 quando existem erros de importação para o registro, 2 caso contrário
	@Formula("(select case when sum(1) > 0 then 1 else 2 end " +
			"from triberrosimportacaosimam te " +
			" where te.identificadorarquivo = 'LANCAMENTO_CREDITO' " +
			" and te.idregistro = idtcelanccredito )")
	private Long hasErros;

	/**
	 * Maps the formula value to Boolean: 1 gives true, while 2 or null, as on an instance not
	 * loaded from the database, gives false.
	 */
	public Boolean getHasErros() {
		return hasErros != null && hasErros.equals(1L);
	}

	private Long nrMesBase;

	private Long nrAnoBase;

	private Long cdControleLeiAto;
}
