package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.boletoregistrado;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The status of one boleto in a Sicoob registration answer: the code and the message.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusSicoobResponseDTO {

    private Integer codigo;

    private String mensagem;

}
