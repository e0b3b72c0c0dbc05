/*
 * Bundles an annual assessed amount, one boolean flag and seven Long counts into a Lombok bean
 * with both constructors.
 */
package br.com.ralronex.tributos.dto.relatoriogerencial;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LancamentoArrecadacaoAnualDTO {

    private BigDecimal valorLancamentoAnual;
    /**
     * For a boolean field named isX, Lombok generates isLancamentoAnualOxy() and
     * setLancamentoAnualOxy().
     */
    private boolean isLancamentoAnualOxy;
    private Long qtdeCadastroParcAno;
    private Long qtdeCadastroLancamento;
    private Long qtdeCadastroRestanteArrecadar;
    private Long qtdeCadastroDesconto;
    private Long qtdeCadastroRenuncia;
    private Long qtdeCadastroRenunciaZerado;
    private Long qtdeCadastroCancelado;

}
