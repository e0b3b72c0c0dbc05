/*
 * JPA entity that records, within a negotiated payment, a new debt installment together with the
 * installment it came from. The from factory is the usual way to build one: it copies the
 * negotiation's id and the two parcels and starts the row as ABERTO. isAberto and isAbatido then
 * read that state. Lombok's equals, hashCode and toString cover every field, so calling them also
 * reads the two lazily loaded parcel associations.
 */
package br.com.ralronex.tributos.domain;

import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@Entity
@Table(name = "TRIBPGTONEGOCIADODEBITONOVO")
public class PagamentoNegociadoDebNovo implements EloEntity<Long>, Serializable{

    @Id
    @Column(name = "pgtonegociadodebitonovo")
    @EloSequence(sequenceName = "S_TRIBPGTONEGOCIADODEBITONOVO_ID", applyOnMerge = true)
    private Long id;
    /**
     * Holds only the negotiation's key, with no mapped join. from() fills it from
     * negociacao.getId().
     */
    private Long pgtonegociado;
    private String observacao;
    /**
     * The constant's name is stored, so renaming a SituacaoPagNegociadoNovo constant leaves
     * existing rows unreadable, while reordering the constants changes nothing.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoPagNegociadoNovo situacao;


    /**
     * The seven columns carry DebitoParcela's composite key (entidade, exercicio, tipoCadastro,
     * cadastroGeral, guiarecolhimento, subdivida, parcela), each with a "destino" suffix. The
     * association is left out of JSON and of the metamodel.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = LAZY)
    @JoinColumns(value = {@JoinColumn(name = "entidadedestino", referencedColumnName = "entidade"),
            @JoinColumn(name = "exerciciodestino", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastrodestino", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeraldestino", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimentodestino", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdividadestino", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parceladestino", referencedColumnName = "parcela")})
    private DebitoParcela debitoNovo;

    /**
     * Same composite key as debitoNovo, but with "origem" suffixes. The suffix is the only thing
     * telling the two associations to the same DebitoParcela type apart.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = LAZY)
    @JoinColumns(value = {@JoinColumn(name = "entidadeorigem", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioorigem", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastroorigem", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeralorigem", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimentoorigem", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdividaorigem", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcelaorigem", referencedColumnName = "parcela")})
    private DebitoParcela debitoOrigem;


    /**
     * negociacao must not be null, because its id is read at once. The parcels are stored as
     * passed, and the id stays null so that the sequence can assign it.
     */
    public static PagamentoNegociadoDebNovo from(PagamentoNegociado negociacao,
                                                 String observacao,
                                                 DebitoParcela parcelaNova,
                                                 DebitoParcela parcelaOrigem) {
        var entity = new PagamentoNegociadoDebNovo();
        entity.setPgtonegociado(negociacao.getId());
        entity.setObservacao(observacao);
        entity.setSituacao(SituacaoPagNegociadoNovo.ABERTO);
        entity.setDebitoNovo(parcelaNova);
        entity.setDebitoOrigem(parcelaOrigem);

        return entity;
    }

    /**
     * The constant is on the left of equals, so a null situacao yields false here and in isAberto.
     */
    public boolean isAbatido() {
        return SituacaoPagNegociadoNovo.ABATIDO.equals(situacao);
    }

    public boolean isAberto() {
        return SituacaoPagNegociadoNovo.ABERTO.equals(situacao);
    }

}
