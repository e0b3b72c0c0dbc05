/*
 * Builds a flat debt view for the Branef integration from a Debito, an optional Bloqueto and
 * optional aggregated payment values, all filled in one static call.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;
import br.com.ralronex.tributos.enums.branef.SituacaoBoletoBranefEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoBranefDTO {

    private Long idDebito;

    private String descricao;

    private BigDecimal valor;

    private LocalDate dataVencimento;

    private String situacao;

    private SituacaoBoletoBranefEnum situacaoBoleto;

    private BigDecimal valorPago;

    private BigDecimal juros;

    private BigDecimal multa;

    private BigDecimal correcao;

    private String nsu;

    private SituacaoPagamentoDebitoEnum situacaoPagamento;

    public static DebitoBranefDTO from(Debito debito, Bloqueto boleto, String descricaoDivida,
            BigDecimal valorPrincipal, PagamentoDebitoAgregadoBranefDTO valoresPagamento) {
        // Due date and status come only from the first parcel the stream yields; a debt with no
        // parcels fails validation instead of producing a DTO without a due date.
        var parcela = debito.getParcelas().stream()
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        String.format("Débito %d não possui parcela.", debito.getId())));

        var dto = new DebitoBranefDTO();
        dto.setIdDebito(debito.getId());
        dto.setDescricao(descricaoDivida);
        // The amount is the caller's valorPrincipal, not a value read from the Debito.
        dto.setValor(valorPrincipal);
        dto.setDataVencimento(parcela.getDataVencimento());
        dto.setSituacao(parcela.getSituacaoDebito().getDescricao());

        // Without a boleto, situacaoBoleto and nsu stay null; nsu takes the boleto's nossoNumero.
        if (Objects.nonNull(boleto)) {
            dto.setSituacaoBoleto(SituacaoBoletoBranefEnum.fromBoleto(boleto));
            dto.setNsu(boleto.getNossoNumero());
        }

        // Without payment values, valorPago, juros, multa, correcao and situacaoPagamento stay
        // null rather than zero.
        if (Objects.nonNull(valoresPagamento)) {
            dto.setValorPago(valoresPagamento.getValorPago());
            dto.setJuros(valoresPagamento.getJuros());
            dto.setMulta(valoresPagamento.getMulta());
            dto.setCorrecao(valoresPagamento.getCorrecao());
            dto.setSituacaoPagamento(valoresPagamento.getSituacaoPagamento());
        }

        return dto;
    }
}
