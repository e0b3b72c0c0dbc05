/*
 * Extends the base response with a report number, its year and one nested item, and includes
 * inherited fields in equality.
 */
package br.com.ralronex.tributos.dto.laudomaringa;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LaudoMaringaResponseProtocolo extends LaudoMaringaResponse {

    private Long laudo;
    private Long exercicioLaudo;
    @JsonProperty("item")
    private LaudoMaringaResponseProtocoloItem item;
}
