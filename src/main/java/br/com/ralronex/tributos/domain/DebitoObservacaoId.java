/*
 * Composite key of a debt note: the six key fields of the debt plus a sequence, all required by
 * validation. One factory copies the fields from a debt, and the other takes explicit values.
 * getNextSequencia derives the successor of the stored sequence.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Embeddable
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
public class DebitoObservacaoId implements Serializable {

    /**
     * All seven fields take part in equals and hashCode, so two keys match only when every part,
     * sequencia included, is equal.
     */
    @NotNull(message = "Entidade é obrigatório na Observação")
    private Long entidade;
    @NotNull(message = "Exercício vigente é obrigatório na Observação")
    private Long exercicio;
    @NotNull(message = "Tipo Cadastro é obrigatório para a Observação")
    private Long tipoCadastro;
    @NotNull(message = "Cadastro Geral é obrigatório para a Observação")
    private Long cadastroGeral;
    @NotNull(message = "Dívida é obrigatório para a Observação")
    @Column(name = "guiarecolhimento")
    private Long divida;
    @NotNull(message = "Subdivida é obrigatório para a Observação")
    private Long subDivida;
    @NotNull(message = "Sequência é obrigatória para a Observação")
    private Long sequencia;

    /**
     * Copies the debt's key and asks the debt for its next observation sequence.
     */
    public static DebitoObservacaoId of(Debito debito) {
        return of(
                debito.getEntidade(),
                debito.getExercicio(),
                debito.getTipoCadastro(),
                debito.getCadastroGeralId(),
                // Usa a dívida vinculada; sem ela, a guia de recolhimento do débito
                Optional.ofNullable(debito.getDivida()).map(Divida::getDivida).orElse(debito.getGuiaRecolhimento()),
                debito.getSubDivida(),
                debito.getNextSequenciaObservacao()
        );
    }

    /**
     * Arguments are assigned in order with no checks; nulls pass through and are caught only when
     * the NotNull constraints are validated.
     */
    public static DebitoObservacaoId of(Long idEntidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subDivida, Long sequencia) {
        DebitoObservacaoId id = new DebitoObservacaoId();
        id.setEntidade(idEntidade);
        id.setExercicio(exercicio);
        id.setTipoCadastro(tipoCadastro);
        id.setCadastroGeral(cadastroGeral);
        id.setDivida(divida);
        id.setSubDivida(subDivida);
        id.setSequencia(sequencia);
        return id;
    }

    /**
     * Kept out of JSON because its getter-style name would otherwise be serialized as a property.
     */
    @JsonIgnore
    public Long getNextSequencia() {
        // The reduce starts at 0, so a null or negative sequence counts as 0: null gives 1, 4
        // gives 5, and -3 gives 1.
        return Optional.ofNullable(this.sequencia).stream().reduce(0L, Long::max) + 1L;
    }
}
