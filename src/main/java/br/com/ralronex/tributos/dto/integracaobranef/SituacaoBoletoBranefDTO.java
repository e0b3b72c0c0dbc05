/*
 * Builds a payment-status snapshot of a bloqueto from its id, principal value, nosso número and
 * derived situation, plus a caller-supplied payment date and optional aggregated payment amounts.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;
import br.com.ralronex.tributos.enums.branef.SituacaoBoletoBranefEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class SituacaoBoletoBranefDTO {

    private Long idBoleto;

    private SituacaoBoletoBranefEnum situacao;

    private LocalDate dataPagamento;

    private BigDecimal valor;

    private BigDecimal valorPago;

    private BigDecimal juros;

    private BigDecimal multa;

    private BigDecimal correcao;

    private String  nsu;

    private SituacaoPagamentoDebitoEnum situacaoPagamento;

    public static SituacaoBoletoBranefDTO of(Bloqueto boleto, LocalDate dataPagamento, PagamentoDebitoAgregadoBranefDTO valoresPagamento){
        SituacaoBoletoBranefDTO dto = new SituacaoBoletoBranefDTO();
        dto.setIdBoleto(boleto.getId());
        // The situation is derived from the boleto alone, not from the payment values passed in.
        dto.setSituacao(SituacaoBoletoBranefEnum.fromBoleto(boleto));
        dto.setDataPagamento(dataPagamento);
        dto.setValor(boleto.getValorPrincipal());
        // The nsu field carries the boleto's nosso número.
        dto.setNsu(boleto.getNossoNumero());
        // With null payment values, valorPago, juros, multa, correcao and situacaoPagamento stay
        // null while the boleto fields and payment date are still set.
        if (valoresPagamento != null){
            dto.setValorPago(valoresPagamento.getValorPago());
            dto.setJuros(valoresPagamento.getJuros());
            dto.setMulta(valoresPagamento.getMulta());
            dto.setCorrecao(valoresPagamento.getCorrecao());
            dto.setSituacaoPagamento(valoresPagamento.getSituacaoPagamento());
        }
        return dto;
    }
}
