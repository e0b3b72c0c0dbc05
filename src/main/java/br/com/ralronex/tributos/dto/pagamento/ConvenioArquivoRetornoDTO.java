/*
 * Works out which agreement code and bank a payment return file names, reading fixed character
 * ranges from the file's first line according to its layout type. from picks the ranges for each
 * layout and returns one result. fromCnab240SicrediLayoutsAntigos returns two Sicredi candidates
 * taken from other ranges. Lombok generates the accessors, equals, hashCode and toString for the
 * fields.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.NumberUtils;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class ConvenioArquivoRetornoDTO {

  private Long entidade;
  private Long convenio;
  private Long banco;
  private String convenioArquivo;
  private Long bancoArquivo;
  private Long contaBancaria;
  private TipoArquivoRetornoPagamento tipoArquivoRetornoPagamento;

  /**
   * Sets the layout type first, so the result carries it even though some branches read only part
   * of the line. Unsupported types throw EloValidationException instead of returning a partly
   * filled object.
   */
  public static ConvenioArquivoRetornoDTO from(
      TipoArquivoRetornoPagamento tipoArquivoRetorno, String primeiraLinha) {
    ConvenioArquivoRetornoDTO convenioArquivoRetornoDTO = new ConvenioArquivoRetornoDTO();
    convenioArquivoRetornoDTO.setTipoArquivoRetornoPagamento(tipoArquivoRetorno);
    switch (tipoArquivoRetorno) {
      case SIAFI, SUPER_SIMPLES:
        // Offsets are zero-based with an exclusive end, so 9..29 takes 20 characters. On a short
        // or null line StringUtils.substring returns a shorter string, an empty one or null, and
        // does not throw.
        convenioArquivoRetornoDTO.setConvenioArquivo(StringUtils.trim(StringUtils.substring(primeiraLinha, 9, 29)));
        // This layout's bank code is fixed here rather than read from the line. The same holds for
        // the CBR643, Pontal do Paraná, SIGCB and cooperative branches.
        convenioArquivoRetornoDTO.setBancoArquivo(1L);
        break;
      case FEBRABAN, DEBITO_AUTOMATICO:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 2, 22)));
        convenioArquivoRetornoDTO.setBancoArquivo(
            NumberUtils.toLong(StringUtils.substring(primeiraLinha, 42, 45)));
        break;
      case CBR643:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 111, 118)));
        convenioArquivoRetornoDTO.setBancoArquivo(399L);
        break;
      case CBR643_PONTAL_DO_PARANA:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 40, 46)));
        convenioArquivoRetornoDTO.setBancoArquivo(1L);
        break;
      case CNAB400_BRADESCO:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 26, 46)));
        convenioArquivoRetornoDTO.setBancoArquivo(
            NumberUtils.toLong(StringUtils.substring(primeiraLinha, 76, 79)));
        break;
      case CNAB400_SIGCB:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 30, 36)));
        convenioArquivoRetornoDTO.setBancoArquivo(104L);
        break;
      case CNAB400_CRESOL:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            RegExUtils.removeAll(StringUtils.trim(StringUtils.substring(primeiraLinha, 26, 46)),"^0+"));
        convenioArquivoRetornoDTO.setBancoArquivo(Banco.CODIGO_CRESOL);
        break;
      case CNAB240_CRESOL:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            RegExUtils.removeAll(StringUtils.trim(StringUtils.substring(primeiraLinha, 32, 52)), "^0+"));
        convenioArquivoRetornoDTO.setBancoArquivo(Banco.CODIGO_CRESOL);
        break;
      case CNAB240:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 58, 64)));
        convenioArquivoRetornoDTO.setBancoArquivo(
            NumberUtils.toLong(StringUtils.substring(primeiraLinha, 0, 3)));
        break;
      // These layouts are recognised but rejected. The message includes the type's numeric code.
      case CNAB240_SIGCB:
      case BOLETO:
      case CNR:
        throw new EloValidationException(
            String.format("Tipo de arquivo não implementado. Tipo: %d",
                tipoArquivoRetorno.getCodigo()));
      case CNAB240_BANCO_DO_BRASIL:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 34, 41)));
        convenioArquivoRetornoDTO.setBancoArquivo(
            NumberUtils.toLong(StringUtils.substring(primeiraLinha, 0, 3)));
        break;
      case CNAB240_SANTANDER:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 52, 61)));
        convenioArquivoRetornoDTO.setBancoArquivo(
            NumberUtils.toLong(StringUtils.substring(primeiraLinha, 0, 3)));
        break;
      case CNAB240_SICREDI:
        // Reads a 12-character field (58..70) and strips its leading zeros, so "000000045678" is
        // stored as "45678".
        String numeroConvenio =
            RegExUtils.removeAll(StringUtils.trim(StringUtils.substring(primeiraLinha, 58, 70)),
                "^0+");
        convenioArquivoRetornoDTO.setConvenioArquivo(numeroConvenio);
        convenioArquivoRetornoDTO.setBancoArquivo(
            NumberUtils.toLong(StringUtils.substring(primeiraLinha, 0, 3)));
        break;

      case CNAB400_SICREDI:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            StringUtils.trim(StringUtils.substring(primeiraLinha, 26, 31)));
        convenioArquivoRetornoDTO.setBancoArquivo(Banco.CODIGO_SICREDI);
        break;

      case CNAB240_CREDISIS:
        convenioArquivoRetornoDTO.setConvenioArquivo(
            RegExUtils.removeAll(StringUtils.trim(StringUtils.substring(primeiraLinha, 32, 52)), "^0+"));
        convenioArquivoRetornoDTO.setBancoArquivo(Banco.CODIGO_CREDISIS);
        break;
      case CNAB240_SICOOB:
        // Sicoob files are matched by bank account rather than agreement code, so convenioArquivo
        // stays null in this branch.
        Long contabancaria = extrairConta(primeiraLinha, 59, 71);
        convenioArquivoRetornoDTO.setContaBancaria(contabancaria);
        convenioArquivoRetornoDTO.setBancoArquivo(Banco.CODIGO_SICOOB);
        break;
      default:
        throw new EloValidationException("Não foi encontrado convênio configurado para este tipo de arquivo!");
    }
    return convenioArquivoRetornoDTO;
  }

  public static List<ConvenioArquivoRetornoDTO> fromCnab240SicrediLayoutsAntigos(
      String primeiraLinha) {
    // Returns an empty list unless the first three characters hold Sicredi's bank code, so other
    // banks' files yield no candidates.
    if (!Banco.CODIGO_SICREDI.equals(NumberUtils.toLong(StringUtils.substring(primeiraLinha, 0, 3)))) {
      return List.of();
    }
    // The order is fixed: first the raw 32..52 field, then the 58..71 field with its leading zeros
    // removed.
    return List.of(
        sicrediLayoutAntigo(primeiraLinha, 32, 52, false),
        sicrediLayoutAntigo(primeiraLinha, 58, 71, true)
    );
  }

  /**
   * Builds one CNAB240_SICREDI candidate from the range [inicio, fim), trimmed. When
   * removeZerosEsquerda is true, leading zeros are also stripped.
   */
  private static ConvenioArquivoRetornoDTO sicrediLayoutAntigo(
      String primeiraLinha,
      int inicio,
      int fim,
      boolean removeZerosEsquerda) {
    ConvenioArquivoRetornoDTO convenioArquivoRetornoDTO = new ConvenioArquivoRetornoDTO();
    convenioArquivoRetornoDTO.setTipoArquivoRetornoPagamento(TipoArquivoRetornoPagamento.CNAB240_SICREDI);
    String convenioArquivo = StringUtils.trim(StringUtils.substring(primeiraLinha, inicio, fim));
    if (removeZerosEsquerda) {
      convenioArquivo = RegExUtils.removeAll(convenioArquivo, "^0+");
    }
    convenioArquivoRetornoDTO.setConvenioArquivo(convenioArquivo);
    convenioArquivoRetornoDTO.setBancoArquivo(Banco.CODIGO_SICREDI);
    return convenioArquivoRetornoDTO;
  }

  /**
   * Parses an account number from [inicio, fim) and returns 0 for a blank line, a blank field, a
   * field with no digits or a number that does not parse. A result of 0 therefore means no usable
   * account.
   */
  private static Long extrairConta(String linha, int inicio, int fim) {
    if (StringUtils.isBlank(linha)) {
      return 0L;
    }
    String valorExtraido = StringUtils.trim(StringUtils.substring(linha, inicio, fim));
    if (StringUtils.isBlank(valorExtraido)) {
      return 0L;
    }
    // Drops every non-digit, so " 0001234-5 " becomes "00012345" and parses to 12345.
    String valorNumerico = RegExUtils.removeAll(valorExtraido, "[^0-9]");
    if (StringUtils.isBlank(valorNumerico)) {
      return 0L;
    }
    try {
      return Long.parseLong(valorNumerico);
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

}
