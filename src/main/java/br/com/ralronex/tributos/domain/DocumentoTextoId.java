/*
 * Four-part composite key of DocumentoTexto, compared over all four fields. sequencia separates
 * entries that share entidade, exercicio and tipoDocumento, and each part must be non-null when
 * validated.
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
public class DocumentoTextoId implements Serializable {

    @NotNull(message = "Entidade é obrigatório")
    private Long entidade;
    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;
    @NotNull(message = "Tipo Documento é obrigatório")
    private Long tipoDocumento;
    @NotNull(message = "Obrigatório uma sequência para o Documento Texto")
    private Long sequencia;
}
