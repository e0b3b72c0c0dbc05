/*
 * Plain Lombok data holder for a SEI subject, made by its builder or either constructor.
 */
package br.com.ralronex.gatewayprocessos.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A subject (assunto) of a SEI process.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class AssuntoDTO {

    /**
     * Kept as text, not a number, so equality compares the exact string.
     */
    private String codigo;

    private String descricao;
}
