/*
 * Converts a CadastroImobiliarioSegmento into a flat transfer object. The static factory copies
 * the sequence and built area, reduces the segment type and situation to their description
 * strings, and hands the segment's answers to GrupoRespostasDTO for grouping.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

/**
 * Lombok generates the setters the factory calls, plus getters, equals, hashCode and toString over
 * all five fields.
 */
@Data
public class CadastroImobiliarioSegmentoDTO {

  private Long sequencia;
  private BigDecimal areaConstruida;
  private String segmento;
  private String situacao;
  /**
   * Starts as an empty list, so an instance built with the constructor alone never exposes null
   * here.
   */
  private List<GrupoRespostasDTO> respostaSegmentos = new ArrayList<>();

  /**
   * Sequence and built area are copied as they are, null included.
   */
  public static CadastroImobiliarioSegmentoDTO from(CadastroImobiliarioSegmento cadastroImobiliarioSegmento) {
    final CadastroImobiliarioSegmentoDTO cadastroImobiliarioSegmentoDTO = new CadastroImobiliarioSegmentoDTO();

    cadastroImobiliarioSegmentoDTO.sequencia = cadastroImobiliarioSegmento.getSequencia();
    cadastroImobiliarioSegmentoDTO.areaConstruida = cadastroImobiliarioSegmento.getAreaConstruida();

    // A missing segment type or situation leaves the matching description null instead of failing.
    Optional.ofNullable(cadastroImobiliarioSegmento.getTipoSegmento()).ifPresent(s -> {
      cadastroImobiliarioSegmentoDTO.setSegmento(s.getDescricao());
    });
    Optional.ofNullable(cadastroImobiliarioSegmento.getSituacaoSegmento()).ifPresent(s -> {
      cadastroImobiliarioSegmentoDTO.setSituacao(s.getDescricao());
    });

    // The grouped result replaces the default empty list outright.
    cadastroImobiliarioSegmentoDTO.setRespostaSegmentos(
        GrupoRespostasDTO.agruparRespostasPorGrupoCampo(cadastroImobiliarioSegmento.getRespostasSegmento()));

    return cadastroImobiliarioSegmentoDTO;
  }
}
