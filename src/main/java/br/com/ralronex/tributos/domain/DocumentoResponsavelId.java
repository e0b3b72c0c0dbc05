/*
 * Composite key of DocumentoResponsavel, compared field by field: the four Documento key values
 * plus sequencia, which tells apart several keys for the same document.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class DocumentoResponsavelId implements Serializable {

    @NotNull(message = "Entidade é obrigatório para responsável do documento")
    private Long entidade;
    @NotNull(message = "Exercicío é obrigatório para responsável do documento")
    private Long exercicio;
    @NotNull(message = "Tipo Documento é obrigatório para responsável do documento")
    private Long tipoDocumento;
    @NotNull(message = "Documento é obrigatório para responsável do documento")
    private Long documento;
    @NotNull(message = "Sequencia é obrigatório para responsável do documento")
    private Long sequencia;

    /**
     * Assigns fields directly with no null check, so the NotNull rules apply only when validated.
     * For example, of(1L, 5L, 3L, 10L, 2L) and of(1L, 5L, 3L, 10L, 3L) differ only in sequencia,
     * so they are unequal.
     */
    public static DocumentoResponsavelId of(final Long entidade, final Long exercicio,
                                            final Long tipoDocumento, final Long documento, final Long sequencia) {
        DocumentoResponsavelId id = new DocumentoResponsavelId();
        id.entidade = entidade;
        id.exercicio = exercicio;
        id.tipoDocumento = tipoDocumento;
        id.documento = documento;
        id.sequencia = sequencia;

        return id;
    }
}
