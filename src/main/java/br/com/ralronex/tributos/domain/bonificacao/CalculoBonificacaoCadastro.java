/*
 * Records, per registry entry, the outcome of one single-payment bonus calculation. It ties a
 * registry type and general registry number to a parent calculation, and stores the consecutive
 * years counted, the resulting bonus percentage, and a status with an optional error message. Only
 * getters and setters are generated, so equality and hashing come from the id-based methods below.
 */
package br.com.ralronex.tributos.domain.bonificacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.enums.StatusCalculoBonificacao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
@Table(name = "TRIBCALCBONIFCADASTRO")
public class CalculoBonificacaoCadastro implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCBONIFCADASTRO")
    @Column(name = "idkey")
    private Long id;

    /**
     * Loaded lazily, so reading the parent calculation outside an open persistence context may
     * fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calculoid")
    @NotNull
    private CalculoBonificacaoCotaUnica calculo;

    @Caption("Tipo Cadastro")
    @NotNull
    @Column(name = "tipocadastro")
    private Long tipoCadastro;

    @Caption("Cadastro Geral")
    @NotNull
    @Column(name = "cadastrogeral")
    private Long cadastroGeral;

    /**
     * Both result fields are nullable, which lets a row exist before the calculation fills them in
     * or when it ends in error.
     */
    @Caption("Anos Consecutivos")
    @Column(name = "anosconsecutivos")
    private Long anosConsecutivos;

    @Caption("Percentual Bonificação")
    @Column(name = "percentualbonificacao", precision = 5, scale = 2)
    private BigDecimal percentualBonificacao;

    /**
     * Stored as the enum constant's name, which must fit in 20 characters; renaming a constant
     * leaves older rows unreadable.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20)
    private StatusCalculoBonificacao status;

    /**
     * Up to 4000 characters of error text; it can stay empty for rows that did not fail.
     */
    @Column(name = "mensagemerro", length = 4000)
    private String mensagemErro;

    /**
     * Identity is the id alone, so unsaved rows with null ids all compare equal and share the same
     * hash of 31.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalculoBonificacaoCadastro that)) return false;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

}
