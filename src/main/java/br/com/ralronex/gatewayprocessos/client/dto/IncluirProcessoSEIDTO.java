/*
 * Input of four required values, checked only when Bean Validation runs; built with the
 * no-argument constructor and setters.
 */
package br.com.ralronex.gatewayprocessos.client.dto;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class IncluirProcessoSEIDTO {
    @NotNull
    private Long idEntidade;

    /**
     * NotBlank rejects null, empty and whitespace-only text.
     */
    @NotBlank
    private String idTipoProcedimento;

    @NotBlank
    private String idUnidadeSei;

    @NotBlank
    private String especificacao;
}
