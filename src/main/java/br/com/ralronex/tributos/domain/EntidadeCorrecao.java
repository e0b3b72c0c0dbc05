/*
 * Maps one correction, interest and fine setting under a composite key of entidade, exercício and
 * sequência. Its fine ranges, special fines, dívidas and three index rows are saved and deleted
 * with it. None of these children gets its key or link filled by the mappings alone. The set...Id
 * methods copy this setting's key or reference into each child, and they must run after id is set
 * and before the children are flushed. The dívida and index methods dereference id and throw
 * NullPointerException when it is null.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.domain.listener.EntidadeCorrecaoListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.Valid;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Monetary-correction, interest and fine settings of an entity for a year.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "principal"})
@Entity
@Table(name = "TRIBENTIDADECORRECAO")
@EntityListeners(EntidadeCorrecaoListener.class)
public class EntidadeCorrecao implements EloEntity<EntidadeCorrecaoId>, Serializable {

    // @Valid makes validating the setting also validate the fields of its embedded key.
    @Valid
    @EmbeddedId
    private EntidadeCorrecaoId id;

    @ManyToOne
    @JoinColumn(name = "formacorrecao")
    private FormaCorrecao formaCorrecao;

    /**
     * Correction form used instead of {@link #formaCorrecao} when set.
     */
    @ManyToOne
    @JoinColumn(name = "correcaoespecial")
    private FormaCorrecao correcaoEspecial;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean principal;

    private BaseCorrecaoMonetaria baseCorrecaoMonetaria;

    private BaseJurosCorrecao baseJuros;

    private BaseMultaCorrecao baseMulta;

    private TipoJuros mesJuros;

    private BigDecimal juroMora;

    private LocalDate dataCorteJuros;

    private MultaDiasCorrecao multaDias;

    // Unlike principal, this flag and arredondaPorPartesNoCalculo have no converter, so they use
    // the provider's default Boolean mapping.
    private Boolean sobreporMulta;

    private Boolean arredondaPorPartesNoCalculo;

    // mappedBy points inside the child's embedded key, so the foreign key is written only once
    // setCorrecaoMultaId has put this setting into each key.
    @OneToMany(mappedBy = "id.entidadeCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EntidadeCorrecaoMulta> correcaoMulta = new ArrayList<>();

    // Same arrangement as correcaoMulta; setEntidadeCorrecaoMultaEspecialId fills the key's
    // setting.
    @OneToMany(mappedBy = "id.entidadeCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EntidadeCorrecaoMultaEspecial> correcaoMultaEspecial = new ArrayList<>();

    // Every join column is read-only, so this association writes no key columns at all;
    // setEntidadeCorrecaoDividaId must copy them into each row's key.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia", insertable = false, updatable = false)
    })
    private List<EntidadeCorrecaoDivida> entidadeCorrecaoDivida = new ArrayList<>();

    // The index row owns this link; setIndiceId sets both its key and its back-reference.
    @OneToOne(mappedBy = "entidadeCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    private EntidadeCorrecaoIndiceCorrecao entidadeCorrecaoIndiceCorrecao;

    @OneToOne(mappedBy = "entidadeCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    private EntidadeCorrecaoIndiceJuros entidadeCorrecaoIndiceJuros;

    @OneToOne(mappedBy = "entidadeCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    private EntidadeCorrecaoIndiceMulta entidadeCorrecaoIndiceMulta;

    /**
     * Links each fine range to this setting (the key of a range holds its setting).
     */
    public void setCorrecaoMultaId() {
        // A null list is skipped, not replaced with an empty one.
        if (correcaoMulta == null) {
            return;
        }
        correcaoMulta.forEach(multa -> {
            // A missing key is created, then only its setting is filled; diaInicial stays as the
            // caller set it.
            if (multa.getId() == null) {
                multa.setId(new EntidadeCorrecaoMultaId());
            }
            multa.getId().setEntidadeCorrecao(this);
        });
    }

    /**
     * Links each special fine to this setting.
     */
    public void setEntidadeCorrecaoMultaEspecialId() {
        if (correcaoMultaEspecial == null) {
            return;
        }
        correcaoMultaEspecial.forEach(especial -> {
            if (especial.getId() == null) {
                especial.setId(new EntidadeCorrecaoMultaEspecialId());
            }
            especial.getId().setEntidadeCorrecao(this);
        });
    }

    /**
     * Copies this setting's key and the dívida code into the key of each dívida row.
     */
    public void setEntidadeCorrecaoDividaId() {
        if (entidadeCorrecaoDivida == null) {
            return;
        }
        entidadeCorrecaoDivida.forEach(item -> {
            // An existing key object is reused and overwritten, so a row moved from another
            // setting takes this setting's key.
            EntidadeCorrecaoDividaId itemId = item.getId() == null ? new EntidadeCorrecaoDividaId() : item.getId();
            itemId.setEntidade(id.getEntidade());
            itemId.setExercicio(id.getExercicio());
            itemId.setSequencia(id.getSequencia());
            // Without a loaded dívida, the key keeps its previous dívida code, which is null for a
            // newly created key.
            if (item.getDivida() != null) {
                itemId.setDivida(item.getDivida().getDivida());
            }
            item.setId(itemId);
        });
    }

    // The three wrappers differ only in the enum constant passed, whose value fills the indice
    // part and tells apart the correction, interest and fine rows of one setting.
    public void setEntidadeCorrecaoIndiceCorrecaoId() {
        setIndiceId(entidadeCorrecaoIndiceCorrecao, EntidadeCorrecaoIndiceEnum.CORRECAO);
    }

    public void setEntidadeCorrecaoIndiceJurosId() {
        setIndiceId(entidadeCorrecaoIndiceJuros, EntidadeCorrecaoIndiceEnum.JUROS);
    }

    public void setEntidadeCorrecaoIndiceMultaId() {
        setIndiceId(entidadeCorrecaoIndiceMulta, EntidadeCorrecaoIndiceEnum.MULTA);
    }

    private void setIndiceId(EntidadeCorrecaoIndice indice, EntidadeCorrecaoIndiceEnum tipo) {
        if (indice == null) {
            return;
        }
        // Copies the setting's three key parts, then marks which index it is, and finally sets the
        // back-reference that the mappedBy side needs.
        EntidadeCorrecaoIndiceId indiceId = indice.getId() == null ? new EntidadeCorrecaoIndiceId() : indice.getId();
        indiceId.setEntidade(id.getEntidade());
        indiceId.setExercicio(id.getExercicio());
        indiceId.setSequencia(id.getSequencia());
        indiceId.setIndice(tipo.getValue());
        indice.setId(indiceId);
        indice.setEntidadeCorrecao(this);
    }

    /**
     * True when the dívida with this code is one of the setting's dívidas.
     */
    public boolean possuiDividaCadastrada(Long divida) {
        // Matches on the code stored in each row's key, not on the loaded dívida, so rows whose
        // key has not been filled yet are not found. A null list gives false.
        return entidadeCorrecaoDivida != null && entidadeCorrecaoDivida.stream()
                .anyMatch(item -> item.getId() != null && Objects.equals(item.getId().getDivida(), divida));
    }

    /**
     * True when a special correction form is set.
     */
    public boolean utilizaCorrecaoEspecial() {
        return correcaoEspecial != null;
    }
}
