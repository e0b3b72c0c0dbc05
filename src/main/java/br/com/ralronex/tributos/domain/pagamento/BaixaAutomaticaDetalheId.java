/*
 * Composite key for an automatic write-off detail, made of entity, fiscal year, batch and file
 * sequence, all four required by Bean Validation. Lombok equality over every field lets JPA
 * compare keys by value.
 */
package br.com.ralronex.tributos.domain.pagamento;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Embeddable
public class BaixaAutomaticaDetalheId implements Serializable {

    @NotNull(message = "Obrigatório a Entidade para a Baixa Automática Detalhe")
    private Long entidade;

    @NotNull(message = "Obrigatório o Exercício vigente para a Baixa Automática Detalhe")
    private Long exercicio;

    @NotNull(message = "Obrigatório lote para a Baixa Automática Detalhe")
    private Long lote;

    @NotNull(message = "Obrigatório Sequência para a Baixa Automática Detalhe")
    private Long sequenciaArquivo;


    /**
     * Builds a key in one call through the setters; nulls pass here and are only rejected when
     * validation runs.
     */
    public static BaixaAutomaticaDetalheId of(Long entidade, Long exercicio, Long lote, Long sequenciaArquivo) {
        BaixaAutomaticaDetalheId baixaAutomaticaDetalheId = new BaixaAutomaticaDetalheId();
        baixaAutomaticaDetalheId.setEntidade(entidade);
        baixaAutomaticaDetalheId.setExercicio(exercicio);
        baixaAutomaticaDetalheId.setLote(lote);
        baixaAutomaticaDetalheId.setSequenciaArquivo(sequenciaArquivo);

        return baixaAutomaticaDetalheId;
    }
}
