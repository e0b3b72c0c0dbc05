/*
 * Flat view of a ComunicadoECarta record: its batch number, matriz, stored file id and generation
 * date, plus the nested comunicado converted through ComunicadoDto.fromECarta.
 */
package br.com.ralronex.tributos.dto.ecarta;

import br.com.ralronex.tributos.domain.ecarta.ComunicadoECarta;
import br.com.ralronex.tributos.dto.ComunicadoDto;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ComunicadoECartaDTO {

  private Long id;

  private Long lote;

  private String matriz;

  private Long idArquivoS3;

  private ComunicadoDto comunicado;

  private LocalDate dataGeracao;

  /**
   * Copies each field from the entity; a null argument throws NullPointerException at the first
   * getter.
   */
  public static ComunicadoECartaDTO from(ComunicadoECarta comunicadoECarta) {
    ComunicadoECartaDTO dto = new ComunicadoECartaDTO();
    dto.setId(comunicadoECarta.getId());
    dto.setLote(comunicadoECarta.getLote());
    dto.setMatriz(comunicadoECarta.getMatriz());
    dto.setIdArquivoS3(comunicadoECarta.getIdArquivoS3());
    dto.setComunicado(ComunicadoDto.fromECarta(comunicadoECarta.getComunicado()));
    dto.setDataGeracao(comunicadoECarta.getDataGeracao());

    return dto;
  }

}
