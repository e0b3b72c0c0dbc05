/*
 * Maps an ArquivoJasper entity to a flat response, replacing the type enum with its description
 * text.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ArquivoJasper;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.Data;

@Data
public class ArquivoJasperResponseDTO implements Serializable {

  private Long id;

  private String nomeArquivo;

  private LocalDateTime dataAlteracao;

  private String usuario;

  private String tipoArquivoJasper;

  /**
   * A null entity yields null rather than an exception; otherwise five fields are copied.
   */
  public static ArquivoJasperResponseDTO from(ArquivoJasper arquivoJasper) {
    return Optional.ofNullable(arquivoJasper).map(jasper -> {
      ArquivoJasperResponseDTO response = new ArquivoJasperResponseDTO();

      response.setId(arquivoJasper.getId());
      response.setNomeArquivo(arquivoJasper.getNomeArquivo());
      // The entity's type must be non-null here, or getDescricao throws NullPointerException.
      response.setTipoArquivoJasper(arquivoJasper.getTipoArquivoJasper().getDescricao());
      response.setUsuario(arquivoJasper.getUsuario());
      response.setDataAlteracao(arquivoJasper.getDataAlteracao());

      return response;
    }).orElse(null);
  }

}
