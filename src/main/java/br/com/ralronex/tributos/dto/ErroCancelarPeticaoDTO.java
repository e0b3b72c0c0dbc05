/*
 * Immutable-looking but mutable Lombok record of one cancellation failure: document number,
 * exercicio and error message.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ErroCancelarPeticaoDTO {
    private Long numeroDocumento;
    private Long exercicio;
    private String mensagemErro;
}
