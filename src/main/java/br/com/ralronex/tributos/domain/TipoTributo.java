/*
 * Maps a row of TRIBTIPORECEITA, a lookup of tax kinds with a code, a description and a
 * classification. Equality and hash code use only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Kind of tax (tipo de receita).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPORECEITA")
public class TipoTributo implements EloEntity<Long>, Serializable {

    /**
     * Key column tiporeceita, tied to the S05TIPORECEITA sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPORECEITA")
    @Column(name = "tiporeceita")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Carries no mapping annotation, so its column and storage follow the default rules for the
     * ClassificacaoTipoTributo type.
     */
    private ClassificacaoTipoTributo classificacaoTipoTributo;
}
