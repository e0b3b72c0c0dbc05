/*
 * JPA entity for a row of table RHCBO. It holds the code, type, description and activity text,
 * registration and change dates, an optional ConfiguracaoAtividade and an active flag. Lombok
 * generates the accessors and an equality based on id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "RHCBO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Cbo implements EloEntity<Long> {

    /**
     * The id comes from sequence S01RHCBO. Equality uses only id, so two unsaved instances, whose
     * ids are both null, compare equal.
     */
    @Id
    @Caption("Sequencia CBO")
    @Column(name = "SEQUENCIACBO")
    @EloSequence(sequenceName = "S01RHCBO")
    private Long id;

    private String cbo;

    @Column(length = 1)
    @Caption("Tipo")
    private String tipo;

    @Column(length = 150)
    @Caption("Descrição")
    private String descricao;

    @Column(length = 1000)
    @Caption("Atividade")
    private String atividade;

    /**
     * Nothing in this class fills either date, so callers must set them.
     */
    private LocalDate dataCadastro;

    private LocalDate dataAlteracao;

    @ManyToOne
    @JoinColumn(name = "IDCONFIGURACAOATIVIDADE", referencedColumnName = "IDCONFIGURACAOATIVIDADE")
    private ConfiguracaoAtividade configuracaoAtividade;

    /**
     * BooleanToStringConverter stores this flag as text. A new instance starts as TRUE.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = Boolean.TRUE;

}
