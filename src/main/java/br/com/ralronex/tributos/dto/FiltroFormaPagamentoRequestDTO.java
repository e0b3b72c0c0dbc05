/*
 * Serializable value object holding six Long filter keys; Lombok makes the fields private and
 * final, and @NonFinal leaves the class open to subclassing.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class FiltroFormaPagamentoRequestDTO implements Serializable {

    Long entidade;
    Long tipoCadastro;
    Long cadastroGeral;
    Long exercicio;
    Long divida;
    Long subdivida;
}
