/*
 * Maps a row of TRIBTIPOSEGMENTO, a lookup of segment kinds. Each kind carries a pair of
 * idTipoAreaSisObra and tipoAreaSisObra values, and links to a Utilizacao row and an
 * architectural-type row. Equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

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
 * Kind of property segment.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPOSEGMENTO")
public class TipoSegmento implements EloEntity<Long>, Serializable {

    /**
     * Key column tiposegmento, tied to the S05TIPOSEGMENTO sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPOSEGMENTO")
    @Column(name = "tiposegmento")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * A plain number, not an association, kept next to the text form stored in tipoAreaSisObra.
     */
    private Long idTipoAreaSisObra;

    private String tipoAreaSisObra;

    /**
     * Join through column utilizacao; a null column leaves this field null.
     */
    @ManyToOne
    @JoinColumn(name = "utilizacao")
    private Utilizacao utilizacao;

    /**
     * Architectural type (TRIBTIPOARQUITETONICO) of the segment kind.
     */
    @ManyToOne
    @JoinColumn(name = "tparquitetonico")
    private TipoArquitetonicoDominio tpArquitetonico;
}
