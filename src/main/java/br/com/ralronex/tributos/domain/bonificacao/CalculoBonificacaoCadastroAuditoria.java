/*
 * Keeps an audit entry for each change made to a registry row's bonus result. Each entry points to
 * both the parent calculation and the changed row, and stores the before and after values of
 * consecutive years and bonus percentage. Each entry also carries a required reason, user name and
 * change timestamp. Equality and hashing rely only on the generated id.
 */
package br.com.ralronex.tributos.domain.bonificacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "TRIBCALCBONIFCADAUD")
public class CalculoBonificacaoCadastroAuditoria implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCBONIFCADAUD")
    @Column(name = "idkey")
    private Long id;

    /**
     * The calculation is referenced directly as well as through the changed row, and both are
     * required and lazily loaded.
     */
    @Caption("Cálculo")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calculoid")
    @NotNull
    private CalculoBonificacaoCotaUnica calculo;

    @Caption("Cadastro")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cadastroid")
    @NotNull
    private CalculoBonificacaoCadastro cadastro;

    /**
     * Previous and new values are each nullable, so an entry can record a first assignment where
     * the earlier value was empty.
     */
    @Caption("Anos Consecutivos Anterior")
    @Column(name = "anosconsecutivosanterior")
    private Long anosConsecutivosAnterior;

    @Caption("Anos Consecutivos Novo")
    @Column(name = "anosconsecutivosnovo")
    private Long anosConsecutivosNovo;

    /**
     * Both percentage columns share the result row's precision and scale, so a value such as 12.50
     * is copied across unchanged.
     */
    @Caption("Percentual Bonificação Anterior")
    @Column(name = "percentualbonificacaoanterior", precision = 5, scale = 2)
    private BigDecimal percentualBonificacaoAnterior;

    @Caption("Percentual Bonificação Novo")
    @Column(name = "percentualbonificacaonovo", precision = 5, scale = 2)
    private BigDecimal percentualBonificacaoNovo;

    /**
     * The reason is mandatory and capped at 4000 characters, and the user name at 250.
     */
    @Caption("Motivo")
    @NotNull
    @Column(name = "motivo", length = 4000)
    private String motivo;

    @Caption("Usuário")
    @NotNull
    @Column(name = "usuario", length = 250)
    private String usuario;

    /**
     * Stored as a local date and time without a time zone, so the instant it refers to depends on
     * the clock that set it.
     */
    @Caption("Data Alteração")
    @NotNull
    @Column(name = "dataalteracao")
    private LocalDateTime dataAlteracao;

    /**
     * As in the other entities, unsaved entries with null ids compare equal, so collecting several
     * new entries in a set keeps only one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalculoBonificacaoCadastroAuditoria that)) return false;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

}
