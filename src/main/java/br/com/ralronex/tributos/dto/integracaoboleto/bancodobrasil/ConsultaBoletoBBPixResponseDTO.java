/*
 * Holds a boleto query response carrying Pix data and converts it into the generic Pix query
 * result. Payment details are filled in only when valorPagoSacado is present. It also reports
 * whether errors were listed and joins their messages.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.util.CollectionUtils;

@Data
@NoArgsConstructor
public class ConsultaBoletoBBPixResponseDTO {

  /**
   * Parses dataRecebimentoTitulo, and text in any other layout makes LocalDate.parse throw.
   */
  private static final DateTimeFormatter DATA_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

  private String id;
  private String dataRegistroTituloCobranca;
  private Long agenciaBeneficiario;
  private Long contaBeneficiario;
  private BigDecimal valorOriginalTituloCobranca;
  private String validadeTituloCobranca;
  private List<QrCodePixBBErroDTO> erros;
  private BigDecimal valorPagoSacado;
  private String dataRecebimentoTitulo;
  private String numeroInscricaoSacadoCobranca;
  private Integer codigoEstadoTituloCobranca;

  public ConsultaPixResponseDTO toConsultaPixResponseDTO(String txid) {
    ConsultaPixResponseDTO dto = new ConsultaPixResponseDTO();

    dto.setTxid(txid);
    // Marked as found whenever this object exists, even if it is unpaid.
    dto.setPagamentoEncontrado(SimNao.SIM.getSigla());

    if (Objects.nonNull(valorPagoSacado)) {
      dto.setValorPagamento(valorPagoSacado);
      dto.setCpfCnpjPagador(numeroInscricaoSacadoCobranca);
      // A zero or negative amount counts as not paid, so 0.00 gives NAO and 12.50 gives SIM.
      dto.setPago(valorPagoSacado.signum() > 0 ? SimNao.SIM.getSigla() : SimNao.NAO.getSigla());
      // A null or empty receipt date leaves the payment time unset. A parsed date becomes midnight
      // of that day.
      Optional.ofNullable(dataRecebimentoTitulo)
          .filter(d -> !d.isEmpty())
          .ifPresent(d -> dto.setDataHoraPagamento(LocalDate.parse(d, DATA_FORMATTER).atStartOfDay()));
    }

    return dto;
  }

  @JsonIgnore
  public boolean hasErro() {
    return !CollectionUtils.isEmpty(erros);
  }

  @JsonIgnore
  public String getErrosConcatenado() {
    // Null errors give an empty string, and two messages come out separated by a comma with no
    // space.
    return Optional.ofNullable(erros).orElse(new ArrayList<>()).stream()
        .map(QrCodePixBBErroDTO::getMensagem)
        .collect(Collectors.joining(","));
  }
}
