/*
 * Persistent record of a file: who handled it and when, its name, a hash, an idArquivo and a
 * status, plus one opening record and a list of calculation records. Both children hold the
 * foreign key (mappedBy), so each child's dassendaArquivo must be set before saving or the link is
 * not written. Cascade ALL with orphanRemoval saves and deletes the children with this row, and
 * dropping one from calculos deletes it.
 */
package br.com.ralronex.tributos.domain.supersimples.dassenda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoArquivoDassenda;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Equality, hash code and toString use only id, so toString does not walk the two-way child links.
 * Two unsaved instances, both with a null id, compare equal.
 */
@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Table(name = "tribdassendaarquivo")
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DassendaArquivo implements EloEntity<Long> {

    @Id
    @Column(name = "iddassendaarquivo")
    @EloSequence(sequenceName = "s05iddassendaarquivo")
    private Long id;

    private LocalDate data;

    private String usuario;

    private String nomeArquivo;

    @Column(name = "hash_arquivo")
    private String hash;

    private Long idArquivo;

    /**
     * Stored as the constant name, so renaming a SituacaoArquivoDassenda constant breaks existing
     * rows, while reordering constants does not.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoArquivoDassenda situacao;

    @OneToOne(mappedBy = "dassendaArquivo",
            cascade = CascadeType.ALL,
            orphanRemoval = true)
    private DassendaArquivoAbertura abertura;

    @OneToMany(mappedBy = "dassendaArquivo",
            cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<DassendaArquivoCalculo> calculos = new ArrayList<>();
}
