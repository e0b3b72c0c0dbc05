/*
 * Mutable result holder with Lombok accessors; the primitive sucesso defaults to false, and the
 * other three fields default to null.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ResultadoCalculoCadastroDTO {
    private Long anosConsecutivos;
    private BigDecimal percentualBonificacao;
    private boolean sucesso;
    private String mensagemErro;
}
