/*
 * Maps the tribprojeto table to a project entity with a composite key, lazy links to registration,
 * people, exemption, status, work type and an optionally replaced project, and four child lists
 * that it owns. Saving or removing the project cascades to those children. The helper methods only
 * read loaded state: they total the debts, pick the next responsible sequence, and choose the
 * effective process. That process comes from the linked digital process when one is set, otherwise
 * from the plain process columns.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.projeto.SituacaoAprovacaoTaxaConverter;
import br.com.ralronex.tributos.converter.projeto.TipoVinculoProjetoConverter;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Isencao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.processo.ProcessoVinculo;
import br.com.ralronex.tributos.enums.OpcaoPagamento;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

/**
 * Equality, hash code and toString use only id, so two unsaved instances whose id is still null
 * compare equal and share a hash code.
 */
@Entity
@Table(name = "tribprojeto")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class Projeto implements EloEntity<ProjetoPK> {

	@EmbeddedId
	private ProjetoPK id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({ @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
			@JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral") })
	private CadastroGeral cadastroGeral;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tipoprojeto")
	private TipoProjeto tipoProjeto;

	@Column(name = "exercicioprotocolo")
	private Long exercicioProtocolo;

	@Column(name = "idprocesso")
	private Long idProcesso;

	@Column(name = "tipoprocesso")
	private Long tipoProcesso;

	/**
	 * Persisting or merging the project also persists or merges a new or detached ProcessoVinculo,
	 * so callers need not save it first.
	 */
	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "idprocessovinculo")
	private ProcessoVinculo processoVinculo;

	@Column(name = "exercicioprotocoloisencao")
	private Long exercicioProtocoloIsencao;

	@Column(name = "idprocessoisencao")
	private Long idProcessoIsencao;

	@Column(name = "tipoprocessoisencao")
	private Long tipoProcessoIsencao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "pessoaresponsavel", referencedColumnName = "pessoa")
	private Pessoa responsavel;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
	private Pessoa pessoa;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "isencao", referencedColumnName = "isencao")
	private Isencao isencao;

	/**
	 * The entidade part of the referenced key is a formula over this row's own entidade column, so
	 * the replaced project is always looked up in the same entidade and only the year and number
	 * columns are written.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "exercicioprojetosubstituido", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "projetosubstituido", referencedColumnName = "projeto")) })
	@JsonIncludeProperties("id")
	private Projeto projetoSubstituido;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "situacao", referencedColumnName = "situacaoprojeto")
	private SituacaoProjeto situacao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tipoobra", referencedColumnName = "idtipoobra")
	private TipoObra tipoObra;

	/**
	 * The child side owns the foreign key through mappedBy, so each added ProjetoItem must have
	 * its projeto set. With orphanRemoval, removing an element deletes its row, and Hibernate
	 * rejects a save after the list reference itself is replaced rather than its contents changed.
	 */
	@JsonIgnoreProperties("projeto")
	@OneToMany(mappedBy = "projeto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ProjetoItem> itens = new ArrayList<>();

	@JsonIgnoreProperties("projeto")
	@OneToMany(mappedBy = "projeto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ProjetoResponsavel> responsaveis = new ArrayList<>();

	@JsonIgnoreProperties("projeto")
	@OneToMany(mappedBy = "projeto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ProjetoObservacao> observacoes = new ArrayList<>();

	@JsonIgnoreProperties("projeto")
	@OneToMany(mappedBy = "projeto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ProjetoDebito> debitos = new ArrayList<>();

	@Convert(converter = TipoVinculoProjetoConverter.class)
	private TipoVinculoProjeto tipoVinculo;

	private String art;

	private String rrt;

	private BigDecimal area;

	private String nomeObra;

	private OpcaoPagamento opcaoPagamento;

	@Convert(converter = BooleanToStringConverter.class)
	private Boolean integraIss = false;

	@Convert(converter = SituacaoAprovacaoTaxaConverter.class)
	private SituacaoAprovacaoTaxa aprovacaoIsencaoRemissaoTaxa;

	@Convert(converter = SituacaoAprovacaoTaxaConverter.class)
	private SituacaoAprovacaoTaxa aprovacaoIsencaoRemissaoAlvara;

	@Convert(converter = SituacaoAprovacaoTaxaConverter.class)
	private SituacaoAprovacaoTaxa aprovacaoIsencaoRemissaoIss;

	@Convert(converter = SituacaoAprovacaoTaxaConverter.class)
	private SituacaoAprovacaoTaxa aprovacaoIsencaoRemissaoHabite;

	/**
	 * Not persisted; these hold a project number and year only while the object lives.
	 */
	@Transient
	private Long numeroProjeto;

	@Transient
	private Long exercicioProjeto;

	@Length(max = 100)
	private String complemento;

	@Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
	private String processoSei;

	@Length(max = 50)
	private String codigoPrancha;

	@Length(max = 10)
	private String codigoPgd;

	@Convert(converter = BooleanToStringConverter.class)
	private Boolean contabilizacaoObra = Boolean.FALSE;

	@Convert(converter = BooleanToStringConverter.class)
	private Boolean imunidade = Boolean.FALSE;
	
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean prodem = Boolean.FALSE;

	private LocalDate data;

	@Length(max = 4000)
	private String especificacao;

	@JsonIgnore
	public BigDecimal getValorTotalDebitos() {
		// Adds each linked debt's total, starting from ZERO, so debts of 10.50 and 4.50 give 15.00
		// and an empty list gives 0. Each ProjetoDebito must carry a Debito, or the second map
		// fails with a NullPointerException.
		return debitos.stream()
				.map(ProjetoDebito::getDebito)
				.map(Debito::getValorTotalDebito)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	// Next responsible sequence: highest existing sequence plus one, or 1 when none is set
	@JsonIgnore
	public Long getNextSequenciaResponsavel() {
		// With existing sequences 1 and 3 the result is 4. Entries whose id or sequence is null
		// are skipped, so a list holding only unsaved responsibles yields 1.
		return responsaveis.stream()
				.filter(r -> Objects.nonNull(r.getId()) && Objects.nonNull(r.getId().getSequencia()))
				.map(ProjetoResponsavel::getId)
				.map(ProjetoResponsavelPK::getSequencia)
				.max(Long::compare)
				.map(max -> max + 1L)
				.orElse(1L);
	}

	@JsonIgnore
	public boolean possuiDebito() {
		// The null check guards against a list set to null through the setter.
		return Objects.nonNull(debitos) && !debitos.isEmpty();
	}

	@JsonIgnore
	public boolean possuiProcessoDigital() {
		// Any linked ProcessoVinculo counts, whether or not it has been saved yet.
		return Objects.nonNull(processoVinculo);
	}

	@JsonIgnore
	public Long getNumeroProcessoEfetivo() {
		// The three effective getters use the same test, so number, year and type always come from
		// the same source, all from processoVinculo or all from the plain columns.
		return possuiProcessoDigital() ? processoVinculo.getNumero() : idProcesso;
	}

	@JsonIgnore
	public Long getExercicioProcessoEfetivo() {
		return possuiProcessoDigital() ? processoVinculo.getExercicio() : exercicioProtocolo;
	}

	@JsonIgnore
	public Long getTipoProcessoEfetivo() {
		return possuiProcessoDigital() ? processoVinculo.getTipoProcesso() : tipoProcesso;
	}

}
