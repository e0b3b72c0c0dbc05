/*
 * Holds a Banco do Brasil Pix payment query response, success fields and error fields in one
 * object, and maps the success data into the generic ConsultaPixResponseDTO. Callers can check
 * hasErro first and read getErrosConcatenado for one error text; JsonIgnore keeps these two
 * derived values out of the serialized properties.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

@NoArgsConstructor
@Data
public class ConsultaPagamentoPixResponseBBDTO {

  //sucesso
  private Long codigoEstado;
  /**
   * Parsed with the pattern in toConsultaPixE2EResponseDTO; a non-empty value in another shape
   * makes LocalDateTime.parse throw.
   */
  private String timestamp;
  private BigDecimal valor;
  private Long codigoTipoPessoaRecebedor;
  private String cpfCnpjRecebedor;
  private String codigoSolicitacaoBancoCentralBrasil;
  private Long codigoBancoRecebedor;
  private String nomeBancoRecebedor;
  private Long codigoTipoPessoaPagador;
  private String cpfCnpjPagador;
  private Long codigoBancoPagador;
  private String nomeBancoPagador;
  private String codigoIdentificadorSolicitacaoPagamentoInstantaneo;
  private String codigoConciliacaoRecebedor;
  private String descricaoPagamentoPagador;
  private String descricaoComplementarPagador;
  private String codigoErroPagamento;
  private String textoErro;

  //erro
  private String message;
  private List<QrCodePixBBErroDTO> erros;

  public ConsultaPixResponseDTO toConsultaPixE2EResponseDTO () {

    // Date and time are split by a literal hyphen, time parts by dots, with six fractional digits.
    final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'-'HH.mm.ss.SSSSSS");

    final ConsultaPixResponseDTO dto = new ConsultaPixResponseDTO();

    dto.setTxid(this.codigoConciliacaoRecebedor);
    dto.setValorPagamento(this.valor);
    // A null or empty timestamp gives a null payment date instead of a parse error.
    dto.setDataHoraPagamento(
        Optional.ofNullable(this.timestamp).filter(StringUtils::isNotEmpty)
            .map(data -> LocalDateTime.parse(data, formatter))
            .orElse(null));
    dto.setChaveRecebedor(this.codigoSolicitacaoBancoCentralBrasil);
    dto.setInfoLivrePagador(this.descricaoPagamentoPagador);
    // A payer document of "0" is treated as absent and mapped to null.
    dto.setCpfCnpjPagador(Optional.ofNullable(this.cpfCnpjPagador).filter(cpfCnpj -> !cpfCnpj.equals("0"))
        .orElse(null));

    return dto;
  }

  @JsonIgnore
  public boolean hasErro() {
    // Either a non-empty error list or a non-empty message counts as an error.
    return !CollectionUtils.isEmpty(this.erros) || !StringUtils.isEmpty(this.message);
  }

  @JsonIgnore
  public String getErrosConcatenado() {

    // A non-null message, even an empty one, is returned as is; otherwise the list messages are
    // joined, so "A" and "B" give "A,B", and a null list gives "".
    return Optional.ofNullable(this.message)
        .orElseGet(
            () -> Optional.ofNullable(this.erros)
                    .orElse(new ArrayList<>())
                    .stream()
                    .map(QrCodePixBBErroDTO::getMensagem)
                    .collect(Collectors.joining(",")));



  }

}
