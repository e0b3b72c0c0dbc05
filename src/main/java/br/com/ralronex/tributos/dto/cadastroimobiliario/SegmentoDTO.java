/*
 * Converts a property segment between its API form and the CadastroImobiliarioSegmento entity,
 * including its situation and demolition records. from copies the stored fields and nested
 * demolitions. toEntity additionally needs the owning record's type and id, copies filled
 * dynamic-field answers and links each demolition back to the new segment.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmentoDemolicao;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SegmentoDTO {

  private Long id;

  private Long sequencia;

  @NotNull
  private TipoSegmento tipoSegmento;

  private Boolean principal = Boolean.FALSE;

  private BigDecimal areaConstruida = BigDecimal.ZERO;

  private BigDecimal areaCoberta = BigDecimal.ZERO;

  private BigDecimal areaDescoberta = BigDecimal.ZERO;

  private SituacaoSegmentoDTO situacao;

  /**
   * Filled only by the caller; from leaves it empty, and toEntity reads it to build the entity's
   * answers.
   */
  private List<GrupoRespostasDTO> respostasSegmento = new ArrayList<>();

  private Boolean delete = Boolean.FALSE;

  private List<SegmentoDemolicaoDTO> demolicoes = new ArrayList<>();

  public static SegmentoDTO from(CadastroImobiliarioSegmento entity) {
    SegmentoDTO dto = new SegmentoDTO();

    dto.setId(entity.getId());
    dto.setSequencia(entity.getSequencia());
    dto.setTipoSegmento(entity.getTipoSegmento());
    dto.setPrincipal(entity.getPrincipal());
    dto.setAreaConstruida(entity.getAreaConstruida());
    dto.setAreaCoberta(entity.getAreaCoberta());
    dto.setAreaDescoberta(entity.getAreaDescoberta());
    // When the entity has no situation, the DTO's situacao stays null.
    Optional.ofNullable(entity.getSituacaoSegmento()).map(SituacaoSegmentoDTO::from).ifPresent(dto::setSituacao);
    // Assumes the entity's demolition list is non-null; an empty list yields an empty demolicoes.
    dto.setDemolicoes(entity.getDemolicoes().stream().map(SegmentoDemolicaoDTO::from).collect(Collectors.toList()));

    return dto;
  }

  /**
   * tipoCadastro and cadastroGeral identify the owning record and are not part of the DTO itself.
   */
  public CadastroImobiliarioSegmento toEntity(TipoCadastro tipoCadastro, Long cadastroGeral) {
    CadastroImobiliarioSegmento entity = new CadastroImobiliarioSegmento();
    entity.setId(this.getId());
    entity.setTipoCadastro(tipoCadastro);
    entity.setCadastroGeral(cadastroGeral);
    entity.setSequencia(this.getSequencia());
    entity.setAreaConstruida(this.getAreaConstruida());
    entity.setAreaCoberta(this.getAreaCoberta());
    entity.setAreaDescoberta(this.getAreaDescoberta());
    Optional.ofNullable(this.getSituacao()).map(SituacaoSegmentoDTO::toEntity)
        .ifPresent(entity::setSituacaoSegmento);
    entity.setTipoSegmento(this.getTipoSegmento());
    entity.setPrincipal(this.getPrincipal());
    // Keeps the plain idTipoSegmento column in step with tipoSegmento; for example, a type with id
    // 3 sets idTipoSegmento to 3, and a null type leaves it unset.
    Optional.ofNullable(this.getTipoSegmento()).map(TipoSegmento::getId).ifPresent(entity::setIdTipoSegmento);

    // Flattens every group into the entity's answer list, copying each filled answer into a fresh
    // RespostaSegmento. Answers from two groups with two answers each give four entries, appended
    // after any the entity already holds.
    getRespostasSegmento()
        .forEach(grupoRespostasDTO -> grupoRespostasDTO.getRespostasPreenchidas()
            .forEach(resposta -> entity.getRespostasSegmento().add(resposta.copyTo(new RespostaSegmento()))));


    // Sets the back-reference so that each demolition points to this new segment and not only the
    // other way round.
    this.getDemolicoes().forEach(segmentoDemolicaoDTO -> {
      CadastroImobiliarioSegmentoDemolicao demolicao = segmentoDemolicaoDTO.toEntity();
      demolicao.setSegmento(entity);
      entity.getDemolicoes().add(demolicao);
    });
    return entity;
  }
}
