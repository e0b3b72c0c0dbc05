/*
 * Composite key for DocumentoTipoAssinatura: a document-type id plus a sequence number, so one
 * type can hold several signature rows; equality compares both parts.
 */
package br.com.ralronex.tributos.domain;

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
@ToString
@EqualsAndHashCode
@Embeddable
@NoArgsConstructor
public class DocumentoTipoAssinaturaId implements Serializable {

    @NotNull(message = "Tipo do Documento não pode ser nullo")
    private Long tipoDocumento;

    @NotNull(message = "Sequencia não pode ser nullo")
    private Long sequencia;

}
