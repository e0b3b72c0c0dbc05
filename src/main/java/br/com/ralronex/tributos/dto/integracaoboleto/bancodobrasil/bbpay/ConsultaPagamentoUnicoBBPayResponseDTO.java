/*
 * Maps a BBPay single-payment query result onto the common ConsultaPixResponseDTO used for PIX
 * queries. The fields are filled through the Lombok setters. toConsultaPixResponseDTO then copies
 * the request code as the txid and marks the payment as found. It derives the paid flag from the
 * state text and copies the amount, payment time and payer document only when they are present.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ConsultaPagamentoUnicoBBPayResponseDTO {

   // status
   private static final String SITUACAO_PAGO = "CONCLUIDA";

   private String codigoSolicitacao;

   private String estadoSolicitacao;

   private String dataSolicitacao;

   private String timestampPagamento;

   private BigDecimal valorPagamentoTotal;

   private DadosPagadorBBPayDTO dadosPagador;

   /**
    * Converte o objeto de consulta do BBPay para o formato padrao de consulta do PIX
    *
    * @return consulta convertida
    */
   public ConsultaPixResponseDTO toConsultaPixResponseDTO() {
      final ConsultaPixResponseDTO dto = new ConsultaPixResponseDTO();
      // The match is exact and case-sensitive, so only the state CONCLUIDA counts as paid; a null
      // state gives false.
      final boolean pago = SITUACAO_PAGO.equals(this.estadoSolicitacao);

      dto.setTxid(this.codigoSolicitacao);
      // Set to SIM whatever the state, so an unpaid result still reports the payment as found.
      dto.setPagamentoEncontrado(SimNao.SIM.getSigla());
      dto.setPago(pago ? SimNao.SIM.getSigla() : SimNao.NAO.getSigla());

      if (Objects.nonNull(this.valorPagamentoTotal)) {
         dto.setValorPagamento(this.valorPagamentoTotal);
      }

      // Parsed only when the payment is paid. Text with a zone offset or any other non ISO local
      // date-time layout throws DateTimeParseException out of the conversion.
      if (pago && StringUtils.isNotBlank(this.timestampPagamento)) {
         dto.setDataHoraPagamento(LocalDateTime.parse(
            this.timestampPagamento, DateTimeFormatter.ISO_LOCAL_DATE_TIME
         ));
      }

      // atribui o documento do pagador
      Optional.ofNullable(this.dadosPagador).ifPresent(pagador -> {
         dto.setCpfCnpjPagador(pagador.getCpfCnpj());
      });

      return dto;
   }
}
