/*
 * Request to calculate a requirement type for a registration; Bean Validation rejects it when any
 * of the three ids is null.
 */
package br.com.ralronex.tributos.dto.requerimento;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CalculoTipoRequerimentoRequest {

    @NotNull(message = "Tipo de cadastro é obrigatório.")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro é obrigatório.")
    private Long cadastro;

    @NotNull(message = "Tipo de Requerimento é obrigatório.")
    private Long idTipoRequerimento;
}
