/*
 * Maps a payment form: its description, its kind, an automatic-debit code and a numeric order.
 * Envers audits every field, and equality and hashCode use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

/**
 * Payment form (cota única, parcelado...) of a tax, keyed by column FORMAPAGAMENTO.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBFORMAPAGAMENTO")
public class FormaPagamento implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05FORMAPAGAMENTO")
    @Column(name = "formapagamento")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    @Caption("Tipo Forma Pagamento")
    private TipoFormaPagamento tipoFormaPagamento;

    /**
     * Kept as text of at most 10 characters, so leading zeros are preserved.
     */
    @Length(max = 10)
    @Caption("Código Débito Automático")
    private String codigoDebitoAutomatico;

    @Caption("Ordem Emissão")
    private Long ordemEmissao;
}
