/*
 * Converts a PagamentoCredito entity into a flat transfer object. It copies the entity's scalar
 * fields and hands the nested origin payment and each movement to their own DTO from methods. The
 * result holds the copied values and the converted children, not the entity itself.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies the setters that from relies on.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class PagamentoCreditoDTO {

    private Long id;

    private OrigemCredito origem;

    private Long cadastroGeral;

    private Long tipoCadastro;

    private LocalDate dataOrigem;

    private BigDecimal saldoOriginal;

    private BigDecimal saldoDisponivel;

    private PagamentoCreditoOrigemDTO pagamentoOrigem;

    private List<PagamentoCreditoMovimentacaoDTO> movimentacoes;

    public static PagamentoCreditoDTO from(PagamentoCredito pagamentoCredito) {
        // A null entity yields a null DTO rather than an empty one.
        if (pagamentoCredito == null) {
            return null;
        }

        PagamentoCreditoDTO dto = new PagamentoCreditoDTO();
        dto.setId(pagamentoCredito.getId());
        dto.setOrigem(pagamentoCredito.getOrigem());
        dto.setCadastroGeral(pagamentoCredito.getCadastroGeral());
        dto.setTipoCadastro(pagamentoCredito.getTipoCadastro());
        dto.setDataOrigem(pagamentoCredito.getDataOrigem());
        dto.setSaldoOriginal(pagamentoCredito.getSaldoOriginal());
        dto.setSaldoDisponivel(pagamentoCredito.getSaldoDisponivel());
        dto.setPagamentoOrigem(
                PagamentoCreditoOrigemDTO.from(pagamentoCredito.getPagamentoOrigem()));
        // Builds a new list of converted movements; getMovimentacoes must not be null here, since
        // stream is called on it directly.
        dto.setMovimentacoes(pagamentoCredito.getMovimentacoes().stream()
                .map(PagamentoCreditoMovimentacaoDTO::from).collect(Collectors.toList()));

        return dto;
    }

}
