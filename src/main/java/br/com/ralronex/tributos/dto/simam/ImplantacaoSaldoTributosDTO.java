package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The total of one receita within a legal situation and credit type of the latest saldo implantation.
 */
@Data
public class ImplantacaoSaldoTributosDTO {

    private String receita;

    private String descricao;

    private BigDecimal valor;

}
