/*
 * JPA entity for one line of a Sanepar write-off batch. It holds the parsed customer, property,
 * economy, reference and payment fields, plus a processing status and message. It also links to
 * the Debito, Bloqueto and Pagamento tied to the line. The parent BaixaSanepar is set through
 * baixa, which writes idbaixa. The boleto and pagamento joins both reuse the item's entidade
 * column through a formula, so that column is written only by the entidade field.
 */
package br.com.ralronex.tributos.domain.sanepar;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.sanepar.SituacaoItemSaneparConverter;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Entity
@Table(name = "tribbaixamanualsaneparitem")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class BaixaSaneparItem implements EloEntity<Long> {

	/**
	 * Equality uses only this key, so items with a null id all compare equal, for example inside a
	 * HashSet.
	 */
	@Id
	@Column(name = "idbaixaitem")
	@EloSequence(sequenceName = "s05BaixaManualSaneparItem", applyOnMerge = true)
	private Long id;

	/**
	 * JsonIgnore keeps item serialization from walking back to the parent and its item list, which
	 * would loop. This side owns the idbaixa column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idbaixa", referencedColumnName = "idbaixa")
	@JsonIgnore
	@MetaModelIgnore
	private BaixaSanepar baixa;

	private Long linha;

	private String detalhe;

	/**
	 * Mapped through a custom converter rather than by name or ordinal, so the stored value is
	 * whatever SituacaoItemSaneparConverter produces.
	 */
	@Convert(converter = SituacaoItemSaneparConverter.class)
	private SituacaoItemSanepar situacao;

	private String mensagem;

	private String matricula;

	private String nome;

	private Long docTipo;

	private String docNumero;

	private String logradouro;

	private String numeroImovel;

	private String categoria;

	/**
	 * Economy counts are kept as strings, with one column per water category and one per sewage
	 * category.
	 */
	@Column(name = "economiaagua_res")
	private String economiaAguaResidencial;

	@Column(name = "economiaagua_com")
	private String economiaAguaComercial;

	@Column(name = "economiaagua_ind")
	private String economiaAguaIndustrial;

	@Column(name = "economiaagua_up")
	private String economiaAguaUtilidadePublica;

	@Column(name = "economiaagua_pp")
	private String economiaAguaPoderPublico;

	@Column(name = "economiaesgoto_res")
	private String economiaEsgotoResidencial;

	@Column(name = "economiaesgoto_com")
	private String economiaEsgotoComercial;

	@Column(name = "economiaesgoto_ind")
	private String economiaEsgotoIndustrial;

	@Column(name = "economiaesgoto_up")
	private String economiaEsgotoUtilidadePublica;

	@Column(name = "economiaesgoto_pp")
	private String economiaEsgotoPoderPublico;

	private String referencia;

	private String referenciaMulta;

	private String digito;

	private String codigoServico;

	private BigDecimal valor;

	private LocalDate dataPagamento;

	private String classeLixo;
	
	
	/**
	 * Entidade is the only writable mapping of this column. The boleto and pagamento joins read it
	 * through formulas, which avoids a duplicate insertable mapping.
	 */
	private Long entidade;
	
	/**
	 * Links the debit tied to this line through the iddebito column.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebito", referencedColumnName = "iddebito")
	private Debito debito;

	private Long parcela ;

	/**
	 * Joined on entidade, exerciciobloqueto and bloqueto. Setting boleto writes only
	 * exerciciobloqueto and bloqueto, so entidade must be set to the boleto's entidade or the join
	 * resolves to another row.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({
	    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
	    @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exerciciobloqueto")),
	    @JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto"))
	})
	private Bloqueto boleto;
	
	/**
	 * Joined the same way on entidade, exerciciopagamento and pagamento. Assigning a Pagamento
	 * from another entidade likewise requires updating the entidade field.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({
	    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
	    @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciopagamento", referencedColumnName = "exerciciopagamento")),
	    @JoinColumnOrFormula(column = @JoinColumn(name = "pagamento", referencedColumnName = "pagamento"))
	})
	private Pagamento pagamento;

}
