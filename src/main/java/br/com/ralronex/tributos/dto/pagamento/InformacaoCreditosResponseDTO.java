/*
 * Builds one credit summary per payment credit. converter gathers the movements of all settlement
 * items, groups them by credit id and passes each group to of, which reads the credit's fields
 * from its first movement.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class InformacaoCreditosResponseDTO {
    
    private Long numeroCredito;
    private OrigemCredito origemCredito;
    private LocalDate dataOrigem;
    private String contribuinte;
    private BigDecimal saldoOriginal;
    private BigDecimal saldoUtilizado;
    private BigDecimal saldoDisponivel;

    /**
     * An empty list gives an empty result. Results come out in the grouping map's order, not in
     * input order.
     */
    public static List<InformacaoCreditosResponseDTO> converter(List<AcertoPagamentoItem> item) {
        // Create a flat structure
        List<PagamentoCreditoMovimentacao> movimentacaos = item.stream()
                .flatMap(v -> v.getMovimentacoes()
                        .stream())
                .toList();

        // Agrupar as movimentações por crédito
        Map<Long, List<PagamentoCreditoMovimentacao>> movimentacoesCredito = movimentacaos.stream()
                .collect(Collectors.groupingBy(v -> v.getPagamentoCredito().getId()));

        return movimentacoesCredito.values().stream().map(InformacaoCreditosResponseDTO::of).toList();
    }

    public static InformacaoCreditosResponseDTO of (List<PagamentoCreditoMovimentacao> pagamentoCreditoMovimentacao) {
        InformacaoCreditosResponseDTO dto = new InformacaoCreditosResponseDTO();
        // The list must not be empty, or getFirst throws. Groups built by converter always hold at
        // least one movement, all for the same credit.
        PagamentoCredito credito = pagamentoCreditoMovimentacao.getFirst().getPagamentoCredito();
        Pessoa pessoa = credito.getCadastro().getPessoa();

        dto.setNumeroCredito(credito.getId());
        dto.setOrigemCredito(credito.getOrigem());
        dto.setDataOrigem(credito.getDataOrigem());
        // For example, id 42 with name X gives "42 - X".
        dto.setContribuinte(String.format("%s - %s", pessoa.getId(), pessoa.getNome()));
        dto.setSaldoOriginal(credito.getSaldoOriginal());
        // Only movements whose type reports isPagamento count. Payments of 10.00 and 5.50 plus a
        // movement of another type give 15.50, and no payments give zero.
        dto.setSaldoUtilizado(
                pagamentoCreditoMovimentacao.stream()
                        .filter(v -> v.getTipoMovimentacao().isPagamento())
                        .map(PagamentoCreditoMovimentacao::getValorUtilizado)
                        .reduce(BigDecimal.ZERO, BigDecimal::add)
        );
        // The available balance is read from the credit, not derived from the movements.
        dto.setSaldoDisponivel(credito.getSaldoDisponivel());

        return dto;
    }
}
