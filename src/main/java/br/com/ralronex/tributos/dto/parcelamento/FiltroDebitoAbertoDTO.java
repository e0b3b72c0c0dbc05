package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One open debt installment selected when an installment-plan parameter's debt filter is tested against a cadastro.
 */
@Data
@NoArgsConstructor
public class FiltroDebitoAbertoDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private String descricaoDivida;

    private Long subDivida;

    private Long parcela;

    private LocalDate dataVencimento;

    private Integer situacaoLegal;

    private BigDecimal valor;

}
