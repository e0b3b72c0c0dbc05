/*
 * Represents one petition within a lot, tied to a generated document and grouping details that
 * each point at a source document. Its value, person and consistency check are all derived from
 * the detail list rather than stored.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "triblotepeticaoitem")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LotePeticaoItem implements EloEntity<Long> {

    @Id
    @ToString.Include
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "SLOTEPETICAOITEM")
    private Long id;

    private Long sequencia;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotepeticao", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LotePeticao lote;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddocumentogerado", nullable = false)
    @JsonIgnoreProperties("entidadeTributacao")
    private Documento documento;

    /**
     * Cascade and orphan removal mean that dropping a detail from this list deletes its row when
     * the item is saved.
     */
    @OneToMany(mappedBy = "item", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LotePeticaoItemDetalhe> detalhes = new ArrayList<>();

    @JsonIgnore
    public void setChildrenId() {
        detalhes.forEach(lotePeticaoItemDetalhe -> {
            lotePeticaoItemDetalhe.setItem(this);
        });
    }

    /**
     * Adds each detail's total starting from zero, so an item without details yields 0; details of
     * 100.00 and 50.50 give 150.50.
     */
    public BigDecimal getValorTotal() {
        return detalhes.stream()
            .map(LotePeticaoItemDetalhe::getValorTotal)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Taken from the first detail's document only; returns null when there are no details.
     */
    public Pessoa getPessoa() {
        if (!Objects.isNull(detalhes) && !detalhes.isEmpty()) {
            return detalhes.get(0).getDocumento().getPessoa();
        }
        return null;
    }

    /**
     * True when the details' documents reference more than one distinct cadastroGeral, compared by
     * equals; an empty list or a single shared value gives false, and a null value counts as one
     * distinct entry.
     */
    @JsonIgnore
    public Boolean hasPeticoesCadastrosDiferentes() {
        return getDetalhes().stream()
            .map(LotePeticaoItemDetalhe::getDocumento)
            .map(Documento::getCadastroGeral)
            .distinct()
            .count() > 1L;
    }

}
