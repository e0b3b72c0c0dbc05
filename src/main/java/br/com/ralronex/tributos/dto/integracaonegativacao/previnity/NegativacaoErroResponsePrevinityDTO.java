package br.com.ralronex.tributos.dto.integracaonegativacao.previnity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error answer of the Previnity negativação API: an object with a top-level "mensagem".
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class NegativacaoErroResponsePrevinityDTO {

    private String mensagem;

}
