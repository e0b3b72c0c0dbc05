/*
 * Builds a flat payment summary from a Pagamento entity, with Lombok generating the accessors and
 * the no-arg constructor. The static factory of copies the entity's composite id keys, bank
 * account, dates, lote, user and amounts. It also copies the linked boleto, deduction reason and
 * first debit's reversal flag when present. Fields whose source association is absent stay null.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Pagamento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;

@Data
@NoArgsConstructor
public class PagamentoResumoDTO {

  private Long entidade;
  private Long exercicioPagamento;
  private Long pagamento;
  private Long boleto;
  private Long boletoId;
  private Long idPagamentoBoleto;
  private Long exercicioBoleto;
  private Long contaBancariaId;
  private String contaBancariaDescricao;
  private LocalDate dataMovimento;
  private LocalDate dataPagamento;
  private LocalDate dataCredito;
  private LocalDate dataLote;
  private Long exercicioLote;
  private Long lote;
  private Long sequenciaLote;
  private String usuario;
  private Long motivoDeducaoId;
  private String motivoDeducaoDescricao;
  private Boolean estorno;
  private Boolean pagoAMenor = FALSE;
  private BigDecimal valorPagoAMaior = ZERO;
  private Boolean aptoParaAcerto = FALSE;
  private BigDecimal valorPago = ZERO;

  public static PagamentoResumoDTO of(Pagamento pagamento) {
    PagamentoResumoDTO dto = new PagamentoResumoDTO();

    dto.setEntidade(pagamento.getId().getEntidade());
    dto.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
    dto.setPagamento(pagamento.getId().getPagamento());

    // Only the boleto may be missing here; getPagamentoBoleto() is dereferenced directly, so of()
    // requires the payment-boleto link to be non-null. Without a boleto, boleto, boletoId,
    // exercicioBoleto and idPagamentoBoleto all remain null.
    if(Objects.nonNull(pagamento.getPagamentoBoleto().getBoleto())){
      dto.setBoleto(pagamento.getPagamentoBoleto().getBoleto().getBloqueto());
      dto.setBoletoId(pagamento.getPagamentoBoleto().getBoleto().getId());
      dto.setExercicioBoleto(pagamento.getPagamentoBoleto().getBoleto().getExercicioBloqueto());
      dto.setIdPagamentoBoleto(pagamento.getPagamentoBoleto().getId());
    }

    // Bank account and lote are read without null checks, so the entity must carry both.
    dto.setContaBancariaId(pagamento.getContaBancaria().getContaBancaria());
    dto.setContaBancariaDescricao(pagamento.getContaBancaria().getDescricao());

    dto.setDataMovimento(pagamento.getDataMovimento());
    dto.setDataPagamento(pagamento.getDataPagamento());
    dto.setDataCredito(pagamento.getDataCredito());

    dto.setDataLote(pagamento.getLote().getDataLote());
    dto.setLote(pagamento.getLote().getId().getLote());
    dto.setExercicioLote(pagamento.getLote().getId().getExercicio());

    dto.setSequenciaLote(pagamento.getSequenciaLote());

    dto.setUsuario(pagamento.getUsuario());

    if(Objects.nonNull(pagamento.getPagamentoBoleto().getMotivoDeducao())) {
      dto.setMotivoDeducaoId(pagamento.getPagamentoBoleto().getMotivoDeducao().getId());
      dto.setMotivoDeducaoDescricao(pagamento.getPagamentoBoleto().getMotivoDeducao().getDescricao());
    }

    // Only the first element of the debit collection supplies estorno, in that collection's
    // iteration order; with an empty collection estorno stays null, as it has no default.
    pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
      .findFirst().ifPresent(debitos -> dto.setEstorno(debitos.getEstorno()));

    // These setters replace the FALSE and ZERO field defaults with the entity's values as they
    // are, so the defaults hold only for instances not built through of().
    dto.setPagoAMenor(pagamento.getPagoAMenor());
    dto.setValorPagoAMaior(pagamento.getValorPagoAMaior());
    dto.setValorPago(pagamento.getValorPago());

    return dto;
  }
}
