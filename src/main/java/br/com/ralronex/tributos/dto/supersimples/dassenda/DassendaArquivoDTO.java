/*
 * Holds the summary fields of a DassendaArquivo, filled from the entity by the static from
 * factory.
 */
package br.com.ralronex.tributos.dto.supersimples.dassenda;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivo;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoArquivoDassenda;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class DassendaArquivoDTO {

  private Long id;

  private LocalDate data;

  private String usuario;

  private String nomeArquivo;

  private SituacaoArquivoDassenda situacao;

  /**
   * Creates a new DTO through the Lombok builder, copying id, date, user, file name and situation.
   * A null argument throws NullPointerException at the first getter call.
   */
  public static DassendaArquivoDTO from(DassendaArquivo dassendaArquivo) {
    return DassendaArquivoDTO.builder()
      .id(dassendaArquivo.getId())
      .data(dassendaArquivo.getData())
      .usuario(dassendaArquivo.getUsuario())
      .nomeArquivo(dassendaArquivo.getNomeArquivo())
      .situacao(dassendaArquivo.getSituacao())
      .build();
  }
}
