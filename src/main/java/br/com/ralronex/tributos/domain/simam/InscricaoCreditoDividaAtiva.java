/*
 * Maps one row of table tceinsccreditoda as a Hibernate entity with its numbers, years, three
 * converted type columns, a date and a value. Lombok supplies the accessors and toString.
 * @DynamicUpdate makes Hibernate's updates list only the columns that changed. A read-only
 * subquery formula flags whether import-error rows exist for this id. Equality follows the id.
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
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Formula;

@Getter
@Setter
@Entity
@Table(name = "tceinsccreditoda")
@DynamicUpdate
@ToString
public class InscricaoCreditoDividaAtiva implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05idtceinsccreditoda")
	@Column(name = "idtceinsccreditoda")
	private Long id;

	private Long nrDivida;

	private Long nrAnoDivida;

	/**
	 * Each of the three type columns goes through its own converter, which maps the stored column
	 * value to and from the dto type on every read and write.
	 */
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
	 * Defaults to the day the object is created.
	 */
	@Column(name = "dtinscricao")
	private LocalDate dataInscricao = LocalDate.now();

	/**
	 * Starts at zero so a new instance holds a value before any is set.
	 */
	@Column(name = "vlinscricao")
	private BigDecimal valorInscricao = BigDecimal.ZERO;

	private Long nrCredito;

	private Long nrAnoCredito;

	private Long nrAnoBase;

	private Long cdControleLeiAto;

	private Long nrAnoInscricao;

	// 1 quando existem erros de importação para o registro, 2 caso contrário
	@Formula("(select case when sum(1) > 0 then 1 else 2 end " +
			"from triberrosimportacaosimam te " +
			" where te.identificadorarquivo = 'INSCRICAO_CREDITO_DIVIDA_ATIVA' " +
			" and te.idregistro = idtceinsccreditoda )")
	private Long hasErros;

	/**
	 * When no error row matches, sum(1) is null and the case yields 2, so only 1 reads as true. An
	 * instance not loaded from the database holds null and also reads false. Declaring this method
	 * stops Lombok generating a Long getter.
	 */
	public Boolean getHasErros() {
		return Objects.nonNull(hasErros) && hasErros.equals(1L);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Hibernate.getClass resolves a lazy proxy to its entity class, so a proxy and a loaded
		// instance of the same row can compare equal.
		if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
			return false;
		}
		InscricaoCreditoDividaAtiva other = (InscricaoCreditoDividaAtiva) o;
		// With a null id an instance equals only itself, through the identity check above.
		return id != null && id.equals(other.getId());
	}

	@Override
	public int hashCode() {
		// A constant hash stays the same when persisting assigns the id, so an instance already in
		// a HashSet is still found afterwards.
		return InscricaoCreditoDividaAtiva.class.hashCode();
	}
}
