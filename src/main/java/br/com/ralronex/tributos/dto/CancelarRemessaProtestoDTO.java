package br.com.ralronex.tributos.dto;

import javax.validation.constraints.NotBlank;

/**
 * The reason given for cancelling a protest remittance.
 */
public record CancelarRemessaProtestoDTO(@NotBlank String motivoCancelamento) {
}
