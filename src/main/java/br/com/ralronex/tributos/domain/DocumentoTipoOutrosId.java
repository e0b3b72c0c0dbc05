/*
 * Composite key for DocumentoTipoOutros: a document-type id with the start and end dates of a
 * period, so one type holds one row per distinct date pair; all three parts are required and all
 * take part in equality.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;
import java.time.LocalDate;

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
public class DocumentoTipoOutrosId implements Serializable {

    @NotNull(message = "O Tipo do Documento é Obrigatório")
    private Long tipoDocumento;

    @NotNull(message = "O Período Inicial é Obrigatório")
    private LocalDate periodoInicial;

    @NotNull(message = "O Período Final é Obrigatório")
    private LocalDate periodoFinal;

}
