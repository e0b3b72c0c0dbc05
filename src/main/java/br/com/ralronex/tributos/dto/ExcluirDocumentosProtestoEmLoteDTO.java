/*
 * Carries Long ids; validation rejects a null or empty list.
 */
package br.com.ralronex.tributos.dto;

import java.util.List;

import javax.validation.constraints.NotEmpty;

public record ExcluirDocumentosProtestoEmLoteDTO(@NotEmpty List<Long> idsProtesto) {
}
