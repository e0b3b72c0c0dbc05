/*
 * Flattens a Pagamento into the identifiers for a payment to be refunded: its three key parts plus
 * the registry number and registry type of the boleto it paid, assembled by from through the
 * Lombok builder.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Pagamento;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PagamentoARestituirDTO {

    private Long entidade;

    private Long exercicioPagamento;

    private Long pagamento;

    private Long cadastroGeral;

    private Long tipoCadastro;

    public static PagamentoARestituirDTO from(Pagamento pagamento) {

        // The boleto chain is read without null checks, so the payment must have a linked boleto
        // with a registry, unlike PagamentoDTO.of.
        return PagamentoARestituirDTO.builder()
                .entidade(pagamento.getId().getEntidade())
                .exercicioPagamento(pagamento.getId().getExercicioPagamento())
                .pagamento(pagamento.getId().getPagamento())
                .cadastroGeral(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getCadastroGeral())
                .tipoCadastro(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getTipoCadastro().getValue())
                .build();
    }

}
