/*
 * Immutable record; @Size caps observacao at 2000 characters but lets null pass, and
 * idFundamentoLegalCda has no constraint.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import javax.validation.constraints.Size;

public record GerarCertidaoLoteDTO(
    @Size(max = 2000, message = "A observação não pode passar de 2000 caracteres.")
    String observacao,
    Long idFundamentoLegalCda) {
}
