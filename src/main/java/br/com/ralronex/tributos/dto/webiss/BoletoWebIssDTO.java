/*
 * Holds a payment slip read from JSON, with each field bound to a capitalized property name.
 * Unknown properties are ignored, so extra response fields do not make deserialization fail.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoletoWebIssDTO {
  @JsonProperty("Guid")
  private String guid;

  @JsonProperty("Url")
  private String url;

  @JsonProperty("UrlCartao")
  private String urlCartao;

  @JsonProperty("CodigoBarras")
  private String codigoBarras;

  @JsonProperty("QrCodePix")
  private String qrCodePix;

  @JsonProperty("NossoNumero")
  private String nossoNumero;

  @JsonProperty("DataVencimento")
  private LocalDate dataVencimento;

  /**
   * Starts at zero, so a response that omits ValorTotal gives zero here instead of null.
   */
  @JsonProperty("ValorTotal")
  private BigDecimal valorTotal = BigDecimal.ZERO;

}
