package br.com.ralronex.tributos.dto;

import java.util.List;

import javax.validation.constraints.NotEmpty;

/**
 * The protests to cancel in one batch and the observation recorded on them.
 */
public record CancelarProtestosEmLoteDTO(@NotEmpty List<Long> idsProtesto, String observacao) {
}
