/*
 * Maps a contencioso debit record onto table tribcontenciosodebito, keyed by the composite
 * ContenciosoDebitoID and tied to its Debito through the same key columns. It owns its parcelas:
 * with cascade ALL and orphan removal, saving or deleting this entity saves or deletes them, and
 * removing one from the list deletes its row. Recalculation data, a recalculation Debito and a
 * MemoriaCadastro hang off it as optional references. The derived getters read through these
 * references without failing on null, returning an empty string, zero, null or an empty list when
 * a reference is missing.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.memoria.MemoriaCadastro;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitoDTO;
import br.com.ralronex.tributos.enums.SituacaoRecalculoContencioso;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only the composite id, so two instances whose id is still null
 * compare equal and collide in hash sets.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribcontenciosodebito")
public class ContenciosoDebito implements Serializable, EloEntity<ContenciosoDebitoID> {

    @EmbeddedId
    private ContenciosoDebitoID id;

    /**
     * The association reuses the key columns of the embedded id instead of separate foreign-key
     * columns; it loads lazily, is hidden from JSON, and getIdDebito exposes its id instead.
     */
    @MapsId("entidade,exercicio,divida,tipocadastro,cadastrogeral,subdivida")
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
        @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
        @JoinColumn(name = "subdivida", referencedColumnName = "subdivida")
    })
    private Debito debito;

    @Convert(converter = SituacaoContenciosoDebitoConverter.class)
    private SituacaoContenciosoDebito situacao;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumns({
        // updatable = false stops the collection mapping from rewriting these key columns on
        // existing parcel rows; their values come from the parcel's own key.
        @JoinColumn(name = "idcontencioso", referencedColumnName = "idcontencioso", updatable = false),
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false),
        @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastrogeral", updatable = false),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", updatable = false),
        @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", updatable = false)
    })
    private List<ContenciosoDebitoParcela> parcelas = new ArrayList<>();

    @Transient
    private Boolean selecionado = false;

    @Length(max = 2000)
    private String motivoParecer;

    @Column(name = "porParcelamento")
    private Boolean porParcelamento = false;

    private LocalDateTime dataRecalculo;

    @Enumerated(EnumType.STRING)
    private SituacaoRecalculoContencioso situacaoRecalculo;

    private BigDecimal valorRecalculo;

    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitorecalculo", referencedColumnName = "iddebito")
    private Debito debitoRecalculo;

    private Long idAutoInfracaoFiscal;

    /**
     * Not persisted, unlike dataPrimeiroVencimento below, so its value lives only in the loaded
     * instance.
     */
    @Transient
    private LocalDate dataPrimeiroVencimentoOriginal;

    private LocalDate dataPrimeiroVencimento;

    private String inconsistencias;

    /**
     * Uses the default eager fetch, unlike the lazy references above; hidden from JSON and exposed
     * as idMemoriaCadastro through the getter below.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro")
    private MemoriaCadastro memoriaCadastro;

    /**
     * Returns null when no recalculation debit is set.
     */
    public Long getIdDebitoRecalculo() {
        return Optional.ofNullable(debitoRecalculo)
                .map(Debito::getId)
                .orElse(null);
    }

    @JsonProperty("idMemoriaCadastro")
    public Long getIdMemoriaCadastro() {
        return Optional.ofNullable(memoriaCadastro)
                .map(MemoriaCadastro::getId)
                .orElse(null);
    }

    /**
     * Unlike the other id getters, falls back to 0 rather than null when no debit is linked.
     */
    public Long getIdDebito() {
        return Optional.ofNullable(this.debito)
                .map(Debito::getId)
                .orElse(0l);
    }

    public String getSituacaoDetalhada(){
        return Optional.ofNullable(this.situacao)
                .map(SituacaoContenciosoDebito::getDescricao)
                .orElse("");
    }

    /**
     * Optional.map treats a null result as absent, so either a missing debit or a null
     * getValorTotalDebito yields ZERO.
     */
    public BigDecimal getValorTotal(){
        return Optional.ofNullable(this.debito)
                .map(debito -> debito.getValorTotalDebito())
                .orElse(BigDecimal.ZERO);
    }

    /**
     * With no debit the fallback is a fresh list, so items added to it are not kept anywhere.
     */
    public List<DebitoTributo> getTributos(){
        return Optional.ofNullable(this.debito)
                .map(debito -> debito.getTributos())
                .orElse(new ArrayList<>());
    }

    /**
     * Empty string when the debit, its divida or that divida's description is null.
     */
    public String getDividaDetalhada(){
        return Optional.ofNullable(this.debito)
                .map(Debito::getDivida)
                .map(Divida::getDescricao)
                .orElse("");
    }

    public Boolean isSelected() {
        return this.selecionado;
    }

    /**
     * Compares the seven key fields one by one; the DTO holds tipoCadastro as a raw value, so it
     * is matched against getValue() of this key's TipoCadastro. Both ids and this key's
     * tipoCadastro must be non-null, or a NullPointerException is thrown.
     */
    public boolean equalsToDto(ContenciosoDebitoDTO dto) {
        return Objects.equals(this.getId().getIdContencioso(), dto.getId().getIdContencioso())
            && Objects.equals(this.getId().getEntidade(), dto.getId().getEntidade())
            && Objects.equals(this.getId().getExercicio(), dto.getId().getExercicio())
            && Objects.equals(this.getId().getTipoCadastro().getValue(), dto.getId().getTipoCadastro())
            && Objects.equals(this.getId().getCadastroGeral(), dto.getId().getCadastroGeral())
            && Objects.equals(this.getId().getDivida(), dto.getId().getDivida())
            && Objects.equals(this.getId().getSubDivida(), dto.getId().getSubDivida());
    }
}
