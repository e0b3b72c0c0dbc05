/*
 * Turns a PagamentoCreditoReceita into its id plus a DebitoParcelaTributoDTO identifying the tax
 * installment it covers. It copies eight key fields from the debit's composite id.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoReceita;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PagamentoCreditoReceitaDTO {
    /**
     * Id of the PagamentoCreditoReceita itself, not of the debit.
     */
    private Long id;
    private DebitoParcelaTributoDTO receita;

    public static PagamentoCreditoReceitaDTO from(PagamentoCreditoReceita receita) {
        // The installment key is reached through the linked pagamentoDebito's id. A missing
        // pagamentoDebito or id throws NullPointerException.
        DebitoParcelaTributo debitoParcelaTributo = receita.getPagamentoDebito().getId().getDebitoParcelaTributo();
        // Only the key fields are copied into the nested DTO; any other DebitoParcelaTributoDTO
        // properties are left unset.
        return PagamentoCreditoReceitaDTO.builder()
                .id(receita.getId())
                .receita(DebitoParcelaTributoDTO.builder()
                        .entidade(debitoParcelaTributo.getEntidade())
                        .exercicio(debitoParcelaTributo.getExercicio())
                        .tipoCadastro(debitoParcelaTributo.getTipoCadastro())
                        .cadastroGeral(debitoParcelaTributo.getCadastroGeral())
                        .divida(debitoParcelaTributo.getDivida())
                        .subDivida(debitoParcelaTributo.getSubDivida())
                        .parcela(debitoParcelaTributo.getParcela())
                        .tributo(debitoParcelaTributo.getTributo())
                        .build())
                .build();
    }
}
