/*
 * Lombok-generated data holder for the code, message and parameter of a boleto change result.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import lombok.Data;

@Data
public class ResultadoAlteracaoBoletoDTO {
private String codigo;
private String mensagem;
private String parametro;
}
