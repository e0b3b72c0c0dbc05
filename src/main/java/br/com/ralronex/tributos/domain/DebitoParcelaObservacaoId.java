/*
 * Defines the composite key of an installment observation as a JPA embeddable. It holds the seven
 * installment key values plus sequencia, which separates several observations on the same
 * installment. The of factory fills only the seven installment fields. The create factory copies
 * all seven from a DebitoParcela and takes the sequence from its getNextSequenceObservacao().
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * AllArgsConstructor takes its parameters in field declaration order, ending with sequencia, and
 * create depends on that order. Because every field is a Long, reordering the fields would
 * silently swap values instead of failing to compile.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class DebitoParcelaObservacaoId implements Serializable {
    @NotNull(message = "Entidade \u00e9 obrigat\u00f3ria na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long entidade;
    @NotNull(message = "Exerc\u00edcio \u00e9 obrigat\u00f3rio na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long exercicio;
    @NotNull(message = "Tipo Cadastro \u00e9 obrigat\u00f3rio na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long tipoCadastro;
    @NotNull(message = "Cadastro \u00e9 obrigat\u00f3rio na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long cadastroGeral;
    /**
     * Stored in the column guiarecolhimento, the same column DebitoParcelaId uses for divida.
     */
    @NotNull(message = "D\u00edvida \u00e9 obrigat\u00f3ria na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    @Column(name = "guiarecolhimento")
    private Long divida;
    @NotNull(message = "SubDivida \u00e9 obrigat\u00f3ria na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long subDivida;
    @NotNull(message = "Parcela \u00e9 obrigat\u00f3ria na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long parcela;
    /**
     * Numbers the observations of one installment. For example, two notes on the same installment
     * share the seven key values and differ only here, as 1 and 2.
     */
    @NotNull(message = "Sequ\u00eancia \u00e9 obrigat\u00f3ria na D\u00e9bito Parcela Observa\u00e7\u00e3o")
    private Long sequencia;

    /**
     * Leaves sequencia null, so the result carries only the installment part of the key.
     */
    public static DebitoParcelaObservacaoId of(Long idEntidade,
                                               Long exercicio,
                                               Long tipoCadastro,
                                               Long cadastroGeral,
                                               Long divida,
                                               Long subDivida,
                                               Long parcela) {
        DebitoParcelaObservacaoId id = new DebitoParcelaObservacaoId();
        id.setEntidade(idEntidade);
        id.setExercicio(exercicio);
        id.setTipoCadastro(tipoCadastro);
        id.setCadastroGeral(cadastroGeral);
        id.setDivida(divida);
        id.setSubDivida(subDivida);
        id.setParcela(parcela);
        return id;
    }

    /**
     * The eight arguments follow the constructor's field order. A null getId() on the installment
     * throws NullPointerException.
     */
    public static DebitoParcelaObservacaoId create(DebitoParcela debitoParcela) {
        return new DebitoParcelaObservacaoId(debitoParcela.getId().getEntidade(),
                debitoParcela.getId().getExercicio(),
                debitoParcela.getId().getTipoCadastro(),
                debitoParcela.getId().getCadastroGeral(),
                debitoParcela.getId().getDivida(),
                debitoParcela.getId().getSubDivida(),
                debitoParcela.getId().getParcela(),
                debitoParcela.getNextSequenceObservacao());
    }
}
