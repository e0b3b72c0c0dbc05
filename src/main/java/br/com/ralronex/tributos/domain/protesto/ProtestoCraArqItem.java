/*
 * Holds one title read from a CRA file. Each row carries its required control row, an optional
 * link to a ProtestoRemessaItem, the title's identifiers and value, and the cartório's protocol
 * and occurrence data. It also holds up to five irregularity codes, the protest situation before
 * and after processing, and a success flag with an error message. The lazy many-to-one to
 * ProtestoCraArqControle owns the foreign key behind that entity's itens list.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.SituacaoProtestoConverter;
import br.com.ralronex.tributos.enums.SituacaoProtesto;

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
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Item de processamento de um {@link ProtestoCraArqControle} (um título
 * específico dentro do arquivo CRA do protesto).
 */
@Getter
@Setter
@Entity
@Table(name = "TRIBPROTESTOCRAARQITEM")
public class ProtestoCraArqItem implements EloEntity<Long> {

    @Id
    @Column(nullable = false, updatable = false)
    @EloSequence(sequenceName = "seq_protesto_cra_arq_item", applyOnMerge = true)
    private Long id;

    /**
     * The join column is non-null, so the control row must be set before the item is persisted.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idprotestocraarqcontrole", nullable = false)
    @MetaModelIgnore
    @JsonIgnore
    private ProtestoCraArqControle protestoCraArqControle;

    /**
     * The join column allows null, so an item can exist without any matching remessa item.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idprotestoremessaitem")
    private ProtestoRemessaItem protestoRemessaItem;

    @Column
    private Long nossoNumero;

    @Column(length = 20)
    private String numeroTitulo;

    /**
     * A precision of 17 with a scale of 2 allows at most 15 integer digits plus two decimals, for
     * example 123456789012345.67.
     */
    @Column(precision = 17, scale = 2)
    private BigDecimal valorTitulo;

    @Column
    private Long codigoCartorio;

    @Column(length = 10)
    private String numeroProtocolo;

    @Column
    private LocalDate dataProtocolo;

    @Column(length = 2)
    private String codigoOcorrencia;

    @Column
    private LocalDate dataOcorrencia;

    /**
     * The irregularity codes use five fixed two-character slots, numbered 0 to 4, and a sixth code
     * has no column.
     */
    @Column(length = 2)
    private String codigoIrregularidade0;

    @Column(length = 2)
    private String codigoIrregularidade1;

    @Column(length = 2)
    private String codigoIrregularidade2;

    @Column(length = 2)
    private String codigoIrregularidade3;

    @Column(length = 2)
    private String codigoIrregularidade4;

    @Convert(converter = SituacaoProtestoConverter.class)
    private SituacaoProtesto situacaoAnterior;

    @Convert(converter = SituacaoProtestoConverter.class)
    private SituacaoProtesto situacaoNova;

    @Column
    private Boolean processadoComSucesso;

    /**
     * The item's error text is capped at 4000 characters, whereas the control row's mensagemErro
     * is unbounded text.
     */
    @Column(length = 4000)
    private String mensagemErro;

    @Column(length = 10)
    private String codigoMunicipio;
}
