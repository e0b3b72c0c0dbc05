package br.com.ralronex.tributos.ws.rest.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The user (and, on cancellation, the reason) of a manual ITBI transfer or cancellation.
 */
@Data
@NoArgsConstructor
public class ParamTransferenciaItbiDTO {

    private String usuario;

    private String motivo;

}
