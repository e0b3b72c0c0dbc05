package br.com.ralronex.tributos.dto.sicredi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body of the Sicredi webhook contract API; its toString is the message passed on to the caller.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContratoWebHookResponseErrorDTO {

    private String codigo;

    private String mensagem;

    private String parametro;

}
