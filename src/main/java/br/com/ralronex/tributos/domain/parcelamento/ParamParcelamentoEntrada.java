/*
 * Maps table TRIBPARAMPARCENTRADA to a JPA entity keyed by ParamParcelamentoEntradaId. It combines
 * a length-limited descricao, a percentage, start and end numbers, several Boolean flags and two
 * owned child lists, ParamParcelamentoJuros and ParamTabelaPercentualEntrada. Both lists join on
 * idparametroparcelamento and entrada, the same two columns that make up this entity's key, so
 * children are found by those matching values. Persisting, merging or removing an instance
 * cascades to both lists.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.converter.BooleanToStringConverter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Getter
@Setter
@Entity
@Table(name = "TRIBPARAMPARCENTRADA")
public class ParamParcelamentoEntrada {
    @EmbeddedId
    @ToString.Include
    @EqualsAndHashCode.Include
    private ParamParcelamentoEntradaId id;

    /**
     * Bean Validation rejects a value longer than 60 characters when the entity is validated.
     */
    @Length(max = 60)
    @ToString.Include
    private String descricao;

    private BigDecimal percentualEntrada;

    /**
     * BooleanToStringConverter converts this value on read and write, as it does for every other
     * flag here that declares it.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean podeAlterar;

    private Long numeroParcelaEntradaInicial;

    private Long numeroParcelaEntradaFinal;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean podeAlterarDataEntrada;

    private Long entradaParcelada;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean entradaValorNegociado;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "utilizatabelapercentrada")
    private Boolean utilizaTabelaPercentualEntrada;
    /**
     * Indica se será calculado juros com data fixa para a entrada.
     */
    @Column(name = "utilizadatafixaentrada")
    private Boolean utilizaDataFixaEntrada;
    /**
     * Armazena a quantidade de dias posteriores a competencia.
     */
    @Column(name = "dataentrada")
    private Long dataEntrada;
    /**
     * Indica se utiliza data completa ao desconsiderar o juros na entrada.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "utilizadatacompletaentrada")
    private Boolean utilizaDataCompletaEntrada;
    /**
     * Armazena a data completa do parametro para desconsiderar o juros na entrada.
     */
    @Column(name = "datacompletaentrada")
    private LocalDate dataCompletaEntrada;

    /**
     * The join columns are insertable and updatable false, so this mapping never writes them. Each
     * ParamParcelamentoJuros row must get entrada and idparametroparcelamento from its own
     * mapping. Because of orphanRemoval, taking a child out of the list deletes its row.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumns({
        @JoinColumn(name = "entrada", referencedColumnName = "entrada", insertable = false, updatable = false),
        @JoinColumn(name = "idparametroparcelamento", referencedColumnName = "idparametroparcelamento", insertable = false, updatable = false)
    })
    private List<ParamParcelamentoJuros> juros  = new ArrayList<>();

    /**
     * Uses the same read-only join as juros. The list starts empty, so the getter on a new
     * instance returns an empty list, not null.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumns({
        @JoinColumn(name = "entrada", referencedColumnName = "entrada", insertable = false, updatable = false),
        @JoinColumn(name = "idparametroparcelamento", referencedColumnName = "idparametroparcelamento", insertable = false, updatable = false)
    })
    private List<ParamTabelaPercentualEntrada> percentuaisEntrada = new ArrayList<>();
}
