/*
 * A JPA entity that records one bonus calculation run: the entity, the exercise year, when it ran,
 * its status and any error message, plus the payment guides and cadastros it covered. The guides
 * are kept in a single comma-separated text column, and the two helper methods convert that column
 * to and from a List<Long>. The run owns its per-cadastro result rows through a cascading
 * one-to-many. Two records are equal only when their ids match.
 */
package br.com.ralronex.tributos.domain.bonificacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.enums.StatusCalculoBonificacao;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "TRIBCALCBONIFCOTAUNICA")
public class CalculoBonificacaoCotaUnica implements EloEntity<Long>, Serializable {

    /**
     * The primary key comes from the S_TRIBCALCBONIFCOTAUNICA sequence, so it stays null until the
     * entity is persisted.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCALCBONIFCOTAUNICA")
    private Long id;

    @NotNull
    @Caption("Entidade")
    @Column(name = "entidade")
    private Long entidade;

    @NotNull
    @Column(name = "exercicio")
    @Caption("Exercício")
    private Long exercicio;

    @NotNull
    @Caption("Data Cálculo")
    @Column(name = "datacalculo")
    private LocalDateTime dataCalculo;

    /**
     * Guide ids are stored as one comma-separated string limited to 4000 characters, and
     * setGuiasRecolhimentoFromList writes them in the format that getGuiasRecolhimentoList parses.
     */
    @NotNull
    @Column(name = "guiasrecolhimento", length = 4000)
    private String guiasRecolhimento;

    @NotNull
    @Column(name = "tipocadastro")
    private Long tipoCadastro;

    @Column(name = "cadastros", length = 4000)
    private String cadastros;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20)
    private StatusCalculoBonificacao status;

    @Column(name = "mensagemerro", length = 4000)
    private String mensagemErro;

    /**
     * Each child's calculo field owns the foreign key, so every child must point back to this
     * record. With orphanRemoval, taking a row out of this list deletes it on flush.
     */
    @OneToMany(mappedBy = "calculo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoBonificacaoCadastro> cadastrosCalculados = new ArrayList<>();

    // Helper methods to work with comma-separated values
    @Transient
    public List<Long> getGuiasRecolhimentoList() {
        // "10, 20" splits and trims to [10, 20]. A non-numeric token throws NumberFormatException,
        // and a null or blank column gives an immutable empty list.
        if (guiasRecolhimento != null && !guiasRecolhimento.isBlank()) {
            return Arrays.stream(guiasRecolhimento.split(","))
                    .map(String::trim)
                    .map(Long::valueOf)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public void setGuiasRecolhimentoFromList(List<Long> guias) {
        // [10, 20] joins to "10,20". A null or empty list is refused with an exception, so this
        // path never writes an empty value.
        if (guias != null && !guias.isEmpty()) {
            this.guiasRecolhimento = guias.stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));
        } else {
            throw new IllegalArgumentException("A lista de guias de recolhimento não pode ser vazia.");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only the ids are compared, so two unsaved instances whose ids are both null compare
        // equal.
        if (o instanceof CalculoBonificacaoCotaUnica that) {
            return Objects.equals(id, that.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash follows equals, so it changes once the sequence assigns the id.
        return Objects.hash(id);
    }
}
