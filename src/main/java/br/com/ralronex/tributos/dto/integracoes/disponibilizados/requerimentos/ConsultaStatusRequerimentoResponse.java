/*
 * Response body reporting whether the boleto linked to a requerimento, identified by number and
 * year, has been paid, with each field described for OpenAPI through Schema annotations.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Situação do boleto vinculado ao requerimento")
public class ConsultaStatusRequerimentoResponse {

    @Schema(description = "Número do requerimento consultado", example = "42")
    private long requerimento;

    @Schema(description = "Ano do requerimento consultado", example = "2025")
    private long anoRequerimento;

    @Schema(description = "Número do boleto vinculado ao requerimento", example = "20250001")
    private long boleto;

    /**
     * Boxed Boolean, so unlike the three long fields, which default to 0, it can be null when the
     * payment state was never set.
     */
    @Schema(description = "Indica se o boleto foi pago. true = pago, false = pendente", example = "false")
    private Boolean pago;
}
