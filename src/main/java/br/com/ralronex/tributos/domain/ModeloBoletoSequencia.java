/*
 * Maps a tribmodelobloquetosequencia row that pairs a ModeloBoleto with a numeric sequencia.
 * Equality uses only the id, which comes from the s05_tribmodelosequencia sequence.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribmodelobloquetosequencia")
public class ModeloBoletoSequencia implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "s05_tribmodelosequencia")
    @Column(name = "idmodelosequencia")
    private Long id;

    /**
     * The join goes to ModeloBoleto's modelobloqueto column rather than its id. A missing model is
     * rejected both by validation, with the message shown, and by the non-optional association.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "modelobloqueto", referencedColumnName = "modelobloqueto")
    @NotNull(message = "O Modelo do Boleto é obrigatório")
    private ModeloBoleto modeloBoleto;

    /**
     * This value is not constrained, so it may be null.
     */
    private Long sequencia;
}
