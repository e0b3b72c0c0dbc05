/*
 * Immutable input of two ids, idDocumento and idDocumentoPessoa, both @NotNull.
 */
package br.com.ralronex.tributos.record;

import javax.validation.constraints.NotNull;

public record DefinirCdaProprietarioPrincipalRecord(
        @NotNull Long idDocumento,
        @NotNull Long idDocumentoPessoa
) {
}
