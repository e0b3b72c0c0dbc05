package br.com.ralronex.tributos.dto.pagamento;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A receita of a reversed installment plan that was deducted by the payments, as printed in the rescission term.
 */
@Data
@NoArgsConstructor
public class EstornoParcelamentoDebitoReceitaDeducaoDTO {

    private Long idDebito;
    private Long idDebitoParcelaReceita;
    private Long exercicio;
    private Long divida;
    private String descricaoDivida;
    private Long subDivida;
    private Long parcela;
    private String receita;
    private String descricaoReceita;
    private BigDecimal valorDeducao = BigDecimal.ZERO;

}
