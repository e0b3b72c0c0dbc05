/*
 * Persists a text observation attached to one debit installment, together with its inclusion date
 * and user, in the table tribdebitoparcelaobservacao. Its key is a DebitoParcelaObservacaoId: the
 * installment's seven key values plus a sequence. A lazy many-to-one link to DebitoParcela shares
 * those key columns. The from factories build the key from the installment, stamp today's date and
 * the user, and attach the installment.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equals and hashCode compare only the id, so two observations with the same key are equal even
 * when their text, date or user differ.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@Entity
@NoArgsConstructor
@Table(name = "tribdebitoparcelaobservacao")
@ToString
public class DebitoParcelaObservacao implements EloEntity<DebitoParcelaObservacaoId>, Serializable {

    @EmbeddedId
    private DebitoParcelaObservacaoId id;

    private String observacao;

    private LocalDate dataInclusao;

    private String usuario;

    /**
     * The join columns reuse the key's own column names, including guiarecolhimento for divida, so
     * the link to the installment and the key share the same columns. JsonIgnore keeps the lazy
     * installment out of JSON output.
     */
    @MapsId("entidade,exercicio,divida,tipocadastro,cadastrogeral,subdivida,parcela")
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela"),
    })
    private DebitoParcela debitoParcela;

    /**
     * Uses the user returned by SecurityUtils.getUserAise() as the author.
     */
    public static DebitoParcelaObservacao from(DebitoParcela debitoParcela, String observacao) {
        return DebitoParcelaObservacao.from(debitoParcela, observacao, SecurityUtils.getUserAise());
    }

    /**
     * The id is built first, which reads the installment's next observation sequence. The date
     * comes from LocalDate.now() in the default time zone, and the object is returned unsaved.
     */
    public static DebitoParcelaObservacao from(DebitoParcela debitoParcela, String observacao, String usuario) {
        DebitoParcelaObservacao debitoParcelaObservacao = new DebitoParcelaObservacao();
        debitoParcelaObservacao.setId(DebitoParcelaObservacaoId.create(debitoParcela));
        debitoParcelaObservacao.setObservacao(observacao);
        debitoParcelaObservacao.setUsuario(usuario);
        debitoParcelaObservacao.setDataInclusao(LocalDate.now());
        debitoParcelaObservacao.setDebitoParcela(debitoParcela);
        return debitoParcelaObservacao;
    }
}
