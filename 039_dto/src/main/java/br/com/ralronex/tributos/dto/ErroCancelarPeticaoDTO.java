/*
 * Holds a document number, exercício and error message, which the constructor takes in that order.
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
