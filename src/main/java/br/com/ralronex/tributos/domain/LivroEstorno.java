/*
 * Persists a reversal record, dated and tagged with a user string, that owns a list of
 * LivroEstornoParcelaTributo items. The list is a unidirectional one-to-many whose foreign key,
 * idLivroEstorno, sits in the child table, and every JPA operation on the reversal cascades to its
 * items.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "triblivroestorno")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class LivroEstorno implements EloEntity<Long>, Serializable {
    @Id
    @Column(name = "idlivroestorno")
    @EloSequence(sequenceName = "S05LIVROESTORNO", applyOnMerge = true)
    @EqualsAndHashCode.Include
    @ToString.Include
    private Long id;

    private LocalDate dataEstorno;

    private String usuario;

    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "idLivroEstorno")
    private List<LivroEstornoParcelaTributo> livroEstornoParcelaTributos = new ArrayList<>();
}
