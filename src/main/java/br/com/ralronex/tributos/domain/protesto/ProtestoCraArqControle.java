/*
 * Maps one control row per CRA file of the protest process, in table TRIBPROTESTOCRAARQCONTROLE.
 * It records the file's type, name, date, sequence number, query time, returned XML, processing
 * state, counts and error text. The items point back to this row through
 * ProtestoCraArqItem.protestoCraArqControle, which owns the relation. The itens list is only the
 * inverse side, so adding to it alone writes no foreign key.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.enums.SituacaoProcessamentoCraArquivo;
import br.com.ralronex.tributos.enums.TipoArquivoCra;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Entidade de controle para arquivos CRA do protesto.
 * Cada arquivo gera um registro de controle que agrupa os itens processados.
 */
@Getter
@Setter
@Entity
@Table(name = "TRIBPROTESTOCRAARQCONTROLE")
public class ProtestoCraArqControle implements EloEntity<Long> {

    /**
     * The key is required and not updatable, so it stays fixed once the row is inserted.
     */
    @Id
    @Column(nullable = false, updatable = false)
    @EloSequence(sequenceName = "seq_protesto_cra_arq_ctrl", applyOnMerge = true)
    private Long id;

    /**
     * The enum is stored as the constant's name, so renaming a constant leaves existing rows
     * unreadable, while reordering constants is harmless.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private TipoArquivoCra tipoArquivo;

    @Column(length = 20)
    private String nomeArquivo;

    @Column(nullable = false)
    private LocalDate dataArquivo;

    @Column(nullable = false)
    private Integer sequencialArquivo;

    @Column
    private OffsetDateTime dataHoraConsulta;

    /**
     * The returned XML uses an unbounded text column, unlike nomeArquivo, which is capped at 20
     * characters.
     */
    @Column(columnDefinition = "text")
    private String xmlRetorno;

    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private SituacaoProcessamentoCraArquivo situacao;

    /**
     * The counts are nullable wrappers, so null means no value has been recorded, which is
     * different from zero.
     */
    @Column
    private Long quantidadeTransacoes;

    @Column
    private Long quantidadeErros;

    @Column
    private Boolean falhaArquivo;

    @Column(columnDefinition = "text")
    private String mensagemErro;

    /**
     * The list is excluded from JSON and from the metamodel.
     */
    @OneToMany(mappedBy = "protestoCraArqControle")
    @MetaModelIgnore
    @JsonIgnore
    private List<ProtestoCraArqItem> itens;
}
