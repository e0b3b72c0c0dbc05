/*
 * A JPA entity for one tax line within a debt. It holds the principal, base, interest, fine,
 * correction, discount and waiver amounts, and is keyed by a composite id whose columns it shares
 * with its parent Debito. Instances are built from a manual DTO by of, or cloned onto another
 * registration and subdivision by copy. getValorTotal nets the amounts into one figure.
 * setIsencaoId copies this line's key and a back-reference into each exemption, so the id must be
 * set before it runs.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.BeanUtils;

@Entity
@Table(name = "tribdebitoreceita")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DebitoTributo implements EloEntity<DebitoTributoId>, Serializable {

    /**
     * Lombok equality, hash and toString use only this key, so two instances with equal keys count
     * as equal whatever their amounts.
     */
    @EmbeddedId
    private DebitoTributoId id;

    private Long ordem;

    /**
     * Maps to column valorreceita; isZerado and getValorTotal read it as the principal.
     */
    @Column(name = "valorreceita")
    private BigDecimal valorTributo = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorRenuncia = BigDecimal.ZERO;

    private Long tipoCalculoDebito;

    private Long calculo;

    private BigDecimal valorPrimeiraParcela;

    private String tipoConversao;

    private Boolean alterado;

    /**
     * copy excludes this field, so a copied line does not carry this value.
     */
    @EloSequence(sequenceName = "S05IDDEBITORECEITA", applyOnMerge = true)
    private Long idDebitoReceita;

    private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;

    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;

    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;

    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

    /**
     * MapsId ties the listed key attributes to the parent's key, and the lazy association is kept
     * out of JSON and the metamodel.
     */
    @MapsId("entidade,exercicio,divida,tipocadastro,cadastrogeral,subdivida")
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // The parent's guiarecolhimento column is the same column DebitoTributoId maps its
            // divida to.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida")
    })
    private Debito debito;

    /**
     * Each exemption owns the relation through its tributo field; with orphanRemoval, removing an
     * item from this list deletes its row.
     */
    @OneToMany(mappedBy = "tributo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoTributoIsencao> isencoes = new ArrayList<>();

    /**
     * Only the tributo code is set in the key, so entidade, exercicio and the other key parts stay
     * null until assigned. Interest, fine and correction keep their zero defaults. A null amount
     * from the DTO replaces the zero default.
     */
    public static DebitoTributo of(DebitoManualTributoDTO tributoDTO){
        DebitoTributo tributo = new DebitoTributo();
        DebitoTributoId id = new DebitoTributoId();
        id.setTributo(tributoDTO.getTributo());

        tributo.setId(id);
        tributo.setOrdem(tributoDTO.getOrdem());
        tributo.setValorRenuncia(tributoDTO.getValorRenuncia());
        tributo.setValorBaseCalculo(tributoDTO.getValorBaseCalculo());
        tributo.setValorTributo(tributoDTO.getValorTributo());

        return tributo;
    }

    /**
     * BigDecimal.equals also compares scale, so 0.00 gives false while 0 gives true, and a null
     * amount gives false.
     */
    public Boolean isZerado() {
        return BigDecimal.ZERO.equals(getValorTributo());
    }

    public BigDecimal getValorTotal(){

        // Adds interest, fine and correction to the principal, then subtracts the four discount
        // parts and the waiver, with nulls counted as zero. valorDesconto and valorBaseCalculo are
        // not used. Example: 100 + 10 + 2 + 1 − 5 (principal discount) − 3 (waiver) = 105.
        return Optional.ofNullable(valorTributo).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(valorJuros).orElse(BigDecimal.ZERO))
                .add(Optional.ofNullable(valorMulta).orElse(BigDecimal.ZERO))
                .add(Optional.ofNullable(valorCorrecao).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoPrincipal).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoJuros).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoMulta).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoCorrecao).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorRenuncia).orElse(BigDecimal.ZERO));
    }

    /**
     * This throws if the id is null. An exemption with no key gets a new one, and every
     * exemption's seven key parts are overwritten from this line's key.
     */
    public void setIsencaoId() {
        getIsencoes().forEach(isencao -> {
            if (Objects.isNull(isencao.getId())) {
                isencao.setId(new DebitoTributoIsencaoId());
            }
            isencao.getId().setEntidade(getId().getEntidade());
            isencao.getId().setExercicio(getId().getExercicio());
            isencao.getId().setTipoCadastro(getId().getTipoCadastro());
            isencao.getId().setCadastroGeral(getId().getCadastroGeral());
            isencao.getId().setDivida(getId().getDivida());
            isencao.getId().setSubDivida(getId().getSubDivida());
            isencao.getId().setTributo(getId().getTributo());
            isencao.setTributo(this);
        });
    }

    /**
     * The copy gets every amount and flag of this line but no exemptions. Its key keeps this
     * line's entidade, exercicio, divida and tributo, and takes tipoCadastro and cadastroGeral
     * from the given cadastro and subDivida from the argument.
     */
    public DebitoTributo copy(CadastroGeral cadastro, Long subDivida, Debito newDebito) {
        DebitoTributo debitoTributo = new DebitoTributo();
        BeanUtils.copyProperties(this, debitoTributo, "id", "idDebitoReceita", "isencoes", "debito");
        debitoTributo.setId(DebitoTributoId
                .builder()
                .entidade(id.getEntidade())
                .exercicio(id.getExercicio())
                .tipoCadastro(cadastro.getTipoCadastro().getValue())
                .cadastroGeral(cadastro.getCadastroGeral())
                .divida(id.getDivida())
                .subDivida(subDivida)
                .tributo(id.getTributo())
                .build());
        debitoTributo.setDebito(newDebito);
        return debitoTributo;
    }

}
