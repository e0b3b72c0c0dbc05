/*
 * Adds pessoa and an emissaoItbi flag to the inherited transport fields, and equals and hashCode
 * include the parent's fields too.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DebitoTransportItbiBloquetoDTO extends DebitoTransportDTO {

    private Long pessoa;
    private Boolean emissaoItbi;
}
