/*
 * Carries the input for importing a payment return file; Lombok @Data generates its accessors,
 * equals, hashCode and toString, and the static factory pre-fills it from an
 * ImportacaoArquivoRetornoPagamentoDTO.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AiseImportacaoArquivoRetornoPagamentoDTO {

  private Long entidade;
  private Long exercicio;
  private String usuario;
  private LocalDate dataLote;
  private String nomeArquivo;
  private Long banco;
  private Long convenio;
  private Long contaBancaria;
  private Long tipoArquivo;
  private String conteudoArquivo;

  /**
   * Copies only the return file name and the batch date, so every other field stays null until the
   * caller sets it.
   */
  public static AiseImportacaoArquivoRetornoPagamentoDTO from(
      ImportacaoArquivoRetornoPagamentoDTO arquivoRetornoDTO) {
    AiseImportacaoArquivoRetornoPagamentoDTO arquivoRetornoPagamentoAiseDTO =
        new AiseImportacaoArquivoRetornoPagamentoDTO();
    arquivoRetornoPagamentoAiseDTO.setNomeArquivo(arquivoRetornoDTO.getNomeArquivoRetorno());
    arquivoRetornoPagamentoAiseDTO.setDataLote(arquivoRetornoDTO.getDataLote());
    return arquivoRetornoPagamentoAiseDTO;
  }
}
