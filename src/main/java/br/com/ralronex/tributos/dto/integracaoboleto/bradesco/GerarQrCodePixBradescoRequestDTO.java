/*
 * Maps a Bloqueto into the request body for generating a Bradesco Pix QR code. The from method
 * rejects a payer without CPF/CNPJ and then builds the payer, amount, calendar and single barcode
 * entry. It also reads the Pix key from the bloqueto's convenio. The formatarDecimalFormat method
 * turns the amount into the digits-only string placed in valor.original. Null fields of this
 * class, such as the never-set solicitacaoPagador, are left out of the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import static java.util.Optional.ofNullable;
import static org.apache.commons.lang3.StringUtils.leftPad;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@JsonInclude(Include.NON_NULL)
public class GerarQrCodePixBradescoRequestDTO {

  /**
   * The pattern pads the integer part to at least 14 digits and always keeps two decimals, so
   * 1234.5 becomes "00000000001234,50" before the separator is stripped.
   */
  private static final String FORMATO_VALOR_DECIMAL = "#00000000000000.00";
  private static final String CODIGO_DE_BARRAS = "codbarra";

  private DevedorBradescoDTO devedor;
  private String chave;
  private ValorQrCodeBradescoDTO valor;
  private CalendarioQrCodeBradescoDTO calendario;
  private List<InfoAdcionaisQrCodeBradescoDTO> infoAdicionais;
  private String solicitacaoPagador;

  /**
   * Throws NullPointerException if the boleto's pessoa, valor, due date, modeloBloqueto or
   * convenio is null, since each is dereferenced without a check.
   */
  public static GerarQrCodePixBradescoRequestDTO from(Bloqueto boleto) {
    Pessoa pessoa = boleto.getPessoa();

    EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();

    // Validates before building anything, and the message carries the pessoa id.
    if (StringUtils.isBlank(pessoa.getCnpjCpfSemMascara())) {
      throw new EloValidationException("CPF/CNPJ é obrigatório para para a geração de pix para o Bradesco: ID da Pessoa " + pessoa.getId());
    }

    // Only one of cpf and cnpj is filled, chosen by TipoPessoa, and any other type leaves both
    // null. Missing address parts become "", and a CEP such as 1310100 is left-padded to
    // "01310100".
    DevedorBradescoDTO devedor = DevedorBradescoDTO.builder()
        .cpf(TipoPessoa.FISICA.equals(pessoa.getTipoPessoa()) ? pessoa.getCnpjCpfSemMascara() : null)
        .cnpj(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? pessoa.getCnpjCpfSemMascara() : null)
        .nome(pessoa.getNome())
        .cep(ofNullable(enderecoPrincipal).map(EnderecoPessoa::getCep).map(cep -> leftPad(cep.toString(), 8, "0")).orElse(""))
        .cidade(ofNullable(enderecoPrincipal).map(EnderecoPessoa::getCidade).map(Cidade::getDescricao).orElse(""))
        .uf(ofNullable(enderecoPrincipal).map(EnderecoPessoa::getCidade).map(Cidade::getUnidadeFederacao).orElse(""))
        .logradouro(ofNullable(enderecoPrincipal).map(EnderecoPessoa::getLogradouro).map(Logradouro::getDescricao).orElse(""))
        .build();

    ValorQrCodeBradescoDTO valor = ValorQrCodeBradescoDTO.builder()
        .original(formatarDecimalFormat(boleto.getValorBloqueto()))
        .build();

    CalendarioQrCodeBradescoDTO calendario = CalendarioQrCodeBradescoDTO.builder()
        .dataDeVencimento(boleto.getDataVencimento().toString())
        .validadeAposVencimento(0)
        .build();

    // The barcode travels as one immutable name/value pair named "codbarra".
    List<InfoAdcionaisQrCodeBradescoDTO> infoAdicionais =
        List.of(InfoAdcionaisQrCodeBradescoDTO.builder()
            .nome(CODIGO_DE_BARRAS)
            .valor(boleto.getCodigoBarras())
            .build());

    return GerarQrCodePixBradescoRequestDTO.builder()
        .calendario(calendario)
        .devedor(devedor)
        .valor(valor)
        .chave(boleto.getModeloBloqueto().getConvenio().getChavePix())
        .infoAdicionais(infoAdicionais)
        .build();
  }

  public static String formatarDecimalFormat(BigDecimal valor) {
    DecimalFormat valueFormatter = new DecimalFormat(FORMATO_VALOR_DECIMAL);
    DecimalFormatSymbols simbolos = valueFormatter.getDecimalFormatSymbols();
    // Forcing ',' as the separator lets the following replace remove it in any default locale,
    // giving implied cents such as "0000000000123450".
    simbolos.setDecimalSeparator(',');
    valueFormatter.setDecimalFormatSymbols(simbolos);

    return valueFormatter.format(valor).replace(",", "");
  }
}
