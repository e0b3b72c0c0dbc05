/*
 * Wraps an array of arbitrary objects, and validation rejects a null or empty array.
 */
package br.com.ralronex.tributos.calculo.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class TabelaValorCalculoParametrosDTO {
    @NotNull
    @NotEmpty
    private Object[] parametros;
}
