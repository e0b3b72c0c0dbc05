/*
 * Copies a PagamentoBoleto's boleto and its payment into one flat, mutable DTO through the static
 * from factory. Lombok generates the accessors, equals, hashCode and toString, plus the
 * no-argument constructor that the factory starts from.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.PagamentoBoleto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BoletoPagamentoManualDTO {

    private Long entidade;
    private Long exercicioBoleto;
    private Long idBoleto;
    private Long boleto;
    private String nossoNumero;
    private LocalDate dataVencimento;
    private LocalDate dataPagamento;
    private Long pagamento;
    private Long exercicioPagamento;
    private BigDecimal valorPago;

    public static BoletoPagamentoManualDTO from(PagamentoBoleto pagamentoBoleto) {
        BoletoPagamentoManualDTO dto = new BoletoPagamentoManualDTO();

        // Each half is copied only when present, so a missing boleto leaves its six fields null
        // instead of failing.
        if (Objects.nonNull(pagamentoBoleto.getBoleto())) {
            dto.setIdBoleto(pagamentoBoleto.getBoleto().getId());
            dto.setEntidade(pagamentoBoleto.getBoleto().getEntidade());
            dto.setExercicioBoleto(pagamentoBoleto.getBoleto().getExercicioBloqueto());
            dto.setBoleto(pagamentoBoleto.getBoleto().getBloqueto());
            dto.setNossoNumero(pagamentoBoleto.getBoleto().getNossoNumero());
            dto.setDataVencimento(pagamentoBoleto.getBoleto().getDataVencimento());
        }

        // Payment number and year come from the payment's composite id, which is read without a
        // null check, so a present payment must carry an id.
        if (Objects.nonNull(pagamentoBoleto.getPagamento())) {
            dto.setDataPagamento(pagamentoBoleto.getPagamento().getDataPagamento());
            dto.setPagamento(pagamentoBoleto.getPagamento().getId().getPagamento());
            dto.setExercicioPagamento(pagamentoBoleto.getPagamento().getId().getExercicioPagamento());
            dto.setValorPago(pagamentoBoleto.getPagamento().getValorPago());
        }
        return dto;
    }
}
