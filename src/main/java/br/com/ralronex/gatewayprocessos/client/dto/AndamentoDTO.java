/*
 * Holds a description, date-time text and nested unit; Lombok generates builder, accessors and
 * equality over all three.
 */
package br.com.ralronex.gatewayprocessos.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class AndamentoDTO {
    private String descricao;

    /**
     * Raw text; no format is parsed or checked here.
     */
    private String dataHora;

    private UnidadeDTO unidade;
}
