package br.com.ralronex.tributos.domain;

import java.math.BigDecimal;
import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.Optional;
import javax.persistence.FetchType;
import javax.persistence.JoinColumns;
import lombok.ToString;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Exemption applied to a tax of a debt.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(exclude = {"tributo", "isencao"})
@Entity
@Table(name = "TRIBDEBITORECEITAISENCAO")
public class DebitoTributoIsencao implements EloEntity<DebitoTributoIsencaoId>, Serializable {

    @EmbeddedId
    private DebitoTributoIsencaoId id;

    /**
     * Surrogate number of the row, read by the isenções query.
     */
    @EloSequence(sequenceName = "S05IDDEBITORECEITAISENCAO", applyOnMerge = true)
    private Long idDebitoReceitaIsencao;

    /**
     * Shares the seven key columns of the tributo with id, so it is read-only here; DebitoTributo
     * fills the key through setIsencaoId.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false),
            @JoinColumn(name = "receita", referencedColumnName = "receita", insertable = false, updatable = false)
    })
    private DebitoTributo tributo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "isencao", insertable = false, updatable = false)
    private Isencao isencao;

    private BigDecimal valorIsencao;

    /**
     * A new exemption of the given value on the tributo. Only the tributo part of the key is set
     * here; the owner's key parts come from DebitoTributo.setIsencaoId when the débito is saved.
     */
    public static DebitoTributoIsencao from(DebitoTributo tributo, BigDecimal valorIsencao) {
        DebitoTributoIsencao debitoTributoIsencao = new DebitoTributoIsencao();
        DebitoTributoIsencaoId id = new DebitoTributoIsencaoId();
        Optional.ofNullable(tributo.getId()).map(DebitoTributoId::getTributo).ifPresent(id::setTributo);
        debitoTributoIsencao.setId(id);
        debitoTributoIsencao.setTributo(tributo);
        debitoTributoIsencao.setValorIsencao(valorIsencao);
        return debitoTributoIsencao;
    }

    /**
     * Copy of this exemption for the tributo of a débito transferred to another cadastro and
     * subdívida; the surrogate number is left for the sequence.
     */
    public DebitoTributoIsencao copy(CadastroGeral cadastro, Long subDivida, DebitoTributo newTributo) {
        DebitoTributoIsencao copia = new DebitoTributoIsencao();
        copia.setId(DebitoTributoIsencaoId.builder()
                .entidade(id.getEntidade())
                .exercicio(id.getExercicio())
                .tipoCadastro(cadastro.getTipoCadastro().getValue())
                .cadastroGeral(cadastro.getCadastroGeral())
                .divida(id.getDivida())
                .subDivida(subDivida)
                .tributo(id.getTributo())
                .isencao(id.getIsencao())
                .build());
        copia.setTributo(newTributo);
        copia.setIsencao(isencao);
        copia.setValorIsencao(valorIsencao);
        return copia;
    }
}
