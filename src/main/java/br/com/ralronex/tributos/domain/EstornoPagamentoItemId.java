/*
 * Embeddable key of a reversal item: the parent reversal's entity, year and number, plus a
 * sequence that tells the items of one reversal apart, all required.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class EstornoPagamentoItemId implements Serializable {

    @NotNull(message = "Entidade é obrigatório no estorno pagamento item")
    private Long entidade;

    @NotNull(message = "Exercicio é obrigatório no estorno pagamento item")
    private Long exercicio;

    @NotNull(message = "Estorno é obrigatório no estorno pagamento item")
    private Long estorno;

    @NotNull(message = "Sequência é obrigatória no estorno pagamento item")
    private Long sequencia;

}
