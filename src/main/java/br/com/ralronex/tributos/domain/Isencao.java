/*
 * Maps an exemption record to table tribisencao through JPA. For each of four revenue kinds (tax,
 * fee, contribution and non-tax revenue) it holds an exemption flag, an accounting flag, a
 * reduction flag and a reduction amount bounded 0 to 100. It also links to a reason, a legal act
 * and a deduction type. Flags default to false and amounts to zero, so a new instance has no nulls
 * in them until a setter writes one.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.TipoIsencaoAprovacao;
import br.com.ralronex.tributos.converter.TipoIsencaoConverter;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only id, so two unsaved instances with null ids compare equal. The
 * hash code also changes once an id is assigned, so add instances to hash-based collections only
 * after persisting.
 */
@Getter
@Setter
@ToString(of = {"id", "descricao"})
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribisencao")
public class Isencao implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "s05Isencao")
    @Caption("Isenção")
    @Column(name = "isencao")
    private Long id;

    // NotEmpty rejects null and "" but accepts whitespace such as " ". Together with Length, the
    // accepted size is 1 to 100 characters.
    @NotEmpty
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    // Stored in column tipo, with TipoIsencaoConverter translating between the Java type and the
    // column value.
    @Column(name = "tipo")
    @Convert(converter = TipoIsencaoConverter.class)
    @Caption("Tipo de Isenção")
    private TipoIsencao tipoIsencao;

    // BooleanToStringConverter stores the flag as a string value instead of a boolean. Every flag
    // below that carries the same converter is stored the same way.
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Isento Imposto")
    private Boolean isentoImposto = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Isento Taxa")
    private Boolean isentoTaxa = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Isento Contribuição")
    private Boolean isentoContribuicao = Boolean.FALSE;

    @Caption("Isento Receita Não Tributária")
    @Column(name = "isentornt")
    private Boolean isentoReceitaNaoTributaria = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Contabiliza")
    private Boolean contabiliza = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Contabiliza Taxa")
    private Boolean contabilizaTaxa = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Contabiliza Contribuição")
    private Boolean contabilizaContribuicao = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Contabiliza Receita Não Tributária")
    @Column(name = "contabilizarnt")
    private Boolean contabilizaReceitaNaoTributaria = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Redução Imposto")
    private Boolean reducaoImposto = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Redução Taxa")
    private Boolean reducaoTaxa = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Redução Contribuição")
    private Boolean reducaoContribuicao = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Redução Receita Não Tributária")
    @Column(name = "reducaornt")
    private Boolean reducaoReceitaNaoTributaria = Boolean.FALSE;

    // Bean Validation bounds are inclusive and ignore null, so 12.5 and 100 pass while 100.01 and
    // -0.5 fail. The three other amounts follow the same rule.
    @Min(0)
    @Max(100)
    @Caption("Valor Redução Imposto")
    private BigDecimal valorReducaoImposto = BigDecimal.ZERO;

    @Min(0)
    @Max(100)
    @Caption("Valor Redução Taxa")
    private BigDecimal valorReducaoTaxa = BigDecimal.ZERO;

    @Min(0)
    @Max(100)
    @Caption("Valor Redução Contribuição")
    private BigDecimal valorReducaoContribuicao = BigDecimal.ZERO;

    @Min(0)
    @Max(100)
    @Caption("Valor Redução Contribuição")
    @Column(name = "valorreducaornt")
    private BigDecimal valorReducaoReceitaNaoTributaria = BigDecimal.ZERO;

    // Held in column motivodesconto. No cascade is declared, so the referenced reason must already
    // be persisted, or be saved separately, before this entity is saved.
    @ManyToOne
    @JoinColumn(name = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Novo")
    private Boolean novo = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Inativo")
    private Boolean inativo = Boolean.FALSE;

    // The act is reached through a composite key: columns entidade and idato here must match the
    // same-named columns of the act's table.
    @ManyToOne
    @JoinColumns({
                         @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
                         @JoinColumn(name = "idato", referencedColumnName = "idato")
                 })
    private Ato ato;

    // Since no name is given, JPA derives the join column name from the field name and the
    // referenced key column.
    @ManyToOne
    @JoinColumn
    private TipoDeducao tipoDeducao;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Gera Alvará")
    private Boolean geraAlvara = Boolean.FALSE;

    @Caption("Aprovacão Isenção Remissão Taxa")
    private TipoIsencaoAprovacao aprovacaoIsencaoRemissaoTaxa;

    @Caption("Aprovacão Isenção Remissão Alvará")
    private TipoIsencaoAprovacao aprovacaoIsencaoRemissaoAlvara;

    @Caption("Aprovacão Isenção Remissão ISS")
    private TipoIsencaoAprovacao aprovacaoIsencaoRemissaoIss;

    @Caption("Aprovacão Isenção Remissão Habite-se")
    private TipoIsencaoAprovacao aprovacaoIsencaoRemissaoHabite;
}
