/*
 * Holds one row of a collected amount keyed by five Long values, and converts it into an
 * ArrecadacaoAnualMesDivida entity whose composite key is an ArrecadacaoAnualMesDividaId. Lombok
 * generates the accessors and both constructors.
 */
package br.com.ralronex.tributos.dto.relatoriogerencial;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDivida;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDividaId;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ArrecadacaoAnualMesDividaDTO {

    private Long entidade;
    private Long exercicio;
    private Long mes;
    private Long tipoCadastro;
    private Long guiaRecolhimento;
    private BigDecimal valorArrecadado;

    /**
     * The three parameters fill the entidade, exercicio and mes key parts, so the DTO fields with
     * the same names are not read here.
     */
    public ArrecadacaoAnualMesDivida toEntity(Long entidade, Long exercicio, Long mes) {
        ArrecadacaoAnualMesDividaId arrecadacaoAnualMesDividaId = new ArrecadacaoAnualMesDividaId();
        arrecadacaoAnualMesDividaId.setEntidade(entidade);
        arrecadacaoAnualMesDividaId.setExercicio(exercicio);
        arrecadacaoAnualMesDividaId.setMes(mes);
        // The two remaining key parts and the collected value come from this DTO's own fields.
        arrecadacaoAnualMesDividaId.setTipoCadastro(tipoCadastro);
        arrecadacaoAnualMesDividaId.setGuiaRecolhimento(guiaRecolhimento);

        ArrecadacaoAnualMesDivida arrecadacaoAnualMesDivida = new ArrecadacaoAnualMesDivida();
        arrecadacaoAnualMesDivida.setId(arrecadacaoAnualMesDividaId);
        arrecadacaoAnualMesDivida.setValorArrecadado(valorArrecadado);

        return arrecadacaoAnualMesDivida;
    }

}
