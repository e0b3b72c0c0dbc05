/*
 * Parameters naming a process: entity id and identifier are required when validated, while the
 * UUID sector and unit value are optional.
 */
package br.com.ralronex.gatewayprocessos.client.dto;

import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
@Builder
public class ProcessoParams {

    @NotNull
    private Long idEntidade;

    @NotBlank
    private String identificadorProcesso;

    /**
     * No constraint, so null passes validation.
     */
    private UUID idSector;

    private String idUnidadeSEI;
}
