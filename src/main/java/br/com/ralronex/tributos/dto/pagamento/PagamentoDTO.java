/*
 * Copies a Pagamento into a flat, mutable view of its key, lot, dates, amounts and payer. The
 * static of method fills it from the entity; person data and the reversal flag come only through
 * the linked boleto when one exists.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Pagamento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class PagamentoDTO {

    private Long entidade;

    private Long exercicioPagamento;

    private Long pagamento;

    private Long exercicioLote;

    private Long lote;

    private Long sequenciaLote;

    private Long pessoaId;

    private String nome;

    private LocalDate dataMovimento;

    private LocalDate dataPagamento;

    /**
     * Zero defaults on the amount and flag fields hold only for the constructor; of overwrites
     * valorPago, valorPagoAMaior and baixaManual, while valorDevolvido and usadoEmAcerto keep
     * their defaults.
     */
    private BigDecimal valorPago = BigDecimal.ZERO;

    private Boolean estorno;

    private String situacao;

    private BigDecimal valorDevolvido = BigDecimal.ZERO;

    private Boolean usadoEmAcerto = Boolean.FALSE;

    private BigDecimal valorPagoAMaior = BigDecimal.ZERO;

    /**
     * of never sets these credit fields or situacao, so they stay null unless set later.
     */
    private Long exercicioCredito;

    private Long creditoContribuinte;

    private Long creditoPagamentoId;

    private Boolean baixaManual = Boolean.FALSE;

    public static PagamentoDTO of(Pagamento pagamento) {

        PagamentoDTO dto = new PagamentoDTO();

        dto.setEntidade(pagamento.getId().getEntidade());

        dto.setExercicioPagamento(pagamento.getId().getExercicioPagamento());

        dto.setPagamento(pagamento.getId().getPagamento());

        dto.setExercicioLote(pagamento.getLote().getId().getExercicio());

        dto.setLote(pagamento.getLote().getId().getLote());

        dto.setSequenciaLote(pagamento.getSequenciaLote());

        // Without a linked boleto, nome, pessoaId and estorno stay null.
        if (Objects.nonNull(pagamento.getPagamentoBoleto())) {

            dto.setNome(pagamento.getPagamentoBoleto().getBoleto().getPessoa().getNome());

            dto.setPessoaId(pagamento.getPagamentoBoleto().getBoleto().getPessoa().getId());

            if (Objects.nonNull(pagamento.getPagamentoBoleto().getPagamentosDebito())) {
                // Only the first debit link in the collection's iteration order sets estorno; an
                // empty collection leaves it null.
                pagamento.getPagamentoBoleto().getPagamentosDebito()
                        .stream()
                        .findFirst()
                        .ifPresent(debitos -> dto.setEstorno(debitos.getEstorno()));
            }
        }
        dto.setDataPagamento(pagamento.getDataPagamento());
        dto.setDataMovimento(pagamento.getDataMovimento());
        dto.setValorPago(pagamento.getValorPago());
        dto.setValorPagoAMaior(pagamento.getValorPagoAMaior());
        dto.setBaixaManual(pagamento.isBaixaManual());

        return dto;
    }

}
