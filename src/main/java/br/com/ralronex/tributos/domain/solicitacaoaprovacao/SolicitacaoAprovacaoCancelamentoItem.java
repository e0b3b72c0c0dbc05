/*
 * JPA entity tying an approval request to one debt installment. The column iddebitoparcelatributo
 * is mapped twice: once as the writable idDebitoParcelaTributo and once as the read-only
 * debitoParcelaTributo association. Only the id field decides what is stored, and the association
 * is just read from it.
 */
package br.com.ralronex.tributos.domain.solicitacaoaprovacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItemDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "tribsolicitacaoaprovacaoitem")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class SolicitacaoAprovacaoCancelamentoItem implements EloEntity<Long> {

    @Id
    @Column(name = "id")
    @EloSequence(sequenceName = "seq_solicitacao_aprovacao_item")
    private Long id;

    /**
     * Ignoring itens when serializing the parent stops the request-item-request cycle in JSON.
     */
    @ManyToOne
    @JoinColumn(name = "idsolicitacaoaprovacao")
    @JsonIgnoreProperties("itens")
    private SolicitacaoAprovacao solicitacaoAprovacao;

    @Column(name = "iddebitoparcelatributo")
    private Long idDebitoParcelaTributo;

    /**
     * insertable and updatable are false, so changing this object never changes the stored column;
     * set idDebitoParcelaTributo instead.
     */
    @OneToOne
    @JoinColumn(
        name = "iddebitoparcelatributo",
        referencedColumnName = "iddebitoparcelareceita",
        insertable=false,
        updatable=false)
    private DebitoParcelaTributo debitoParcelaTributo;

    /**
     * Walks debitoParcelaTributo, then its debitoParcela, then situacaoLegal. It throws
     * NullPointerException if any link is null, as on an item just built by from. Jackson also
     * treats this getter as a situacaoLegal property.
     */
    public Integer getSituacaoLegal() {
        return this.debitoParcelaTributo.getDebitoParcela().getSituacaoLegal().getValue();
    }

    /**
     * Only the id, the parent and the installment id are copied; debitoParcelaTributo is left null
     * here.
     */
    public static SolicitacaoAprovacaoCancelamentoItem from(SolicitacaoAprovacaoCancelamentoItemDTO dto) {
        SolicitacaoAprovacaoCancelamentoItem solicitacaoAprovacaoCancelamentoItem = new SolicitacaoAprovacaoCancelamentoItem();
        solicitacaoAprovacaoCancelamentoItem.setId(dto.getId());
        solicitacaoAprovacaoCancelamentoItem.setSolicitacaoAprovacao(dto.getSolicitacaoAprovacao());
        solicitacaoAprovacaoCancelamentoItem.setIdDebitoParcelaTributo(dto.getIdDebitoParcelaTributo());

        return  solicitacaoAprovacaoCancelamentoItem;
    }

}
