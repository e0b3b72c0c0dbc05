/*
 * Holds the identifiers of one registration entry in a bonus calculation. The static factory
 * merges a calculation and its registration link into one instance.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCotaUnica;

import java.util.List;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

@Data
public class CadastroBonificacaoDTO {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long entidade;
    private Long exercicio;
    private List<Long> guiasRecolhimento;
    /**
     * Not filled by from, so callers that need the current person must set it afterwards.
     */
    private Long pessoaAtual;

    /**
     * Takes the type and general registry from the registration record, and the entity, year and
     * collection-guide ids from the calculation. A null argument throws NullPointerException.
     */
    @NotNull
    public static CadastroBonificacaoDTO from(
            CalculoBonificacaoCotaUnica calculo,
            CalculoBonificacaoCadastro cadastroCalculo
    ) {
        CadastroBonificacaoDTO cadastroDTO = new CadastroBonificacaoDTO();
        cadastroDTO.setTipoCadastro(cadastroCalculo.getTipoCadastro());
        cadastroDTO.setCadastroGeral(cadastroCalculo.getCadastroGeral());
        cadastroDTO.setEntidade(calculo.getEntidade());
        cadastroDTO.setExercicio(calculo.getExercicio());
        cadastroDTO.setGuiasRecolhimento(calculo.getGuiasRecolhimentoList());
        return cadastroDTO;
    }
}
