/*
 * Converts answer records of several kinds to and from a pair of descricao text and a nested
 * response model. These are terreno, segmento, logradouro and rural bulletins and dynamic-field
 * responses. The static from methods read a source entity into the DTO, handing the nested model
 * to ModeloRespostaElogeoDTO.from. The instance toEntity methods build a new entity from this
 * DTO's descricao plus the ids, model and related records the caller passes in. The DTO holds no
 * reference to the entity it was read from, so every id and association must be supplied again
 * when converting back.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.BoletimLogradouro;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaRural;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.rural.BoletimRural;
import br.com.ralronex.tributos.domain.rural.CadastroRural;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BoletimElogeoDTO {

  private String descricao;

  @NotNull
  @Valid protected ModeloRespostaElogeoDTO resposta;


  /**
   * Copies the bulletin's descricaoResposta and converts its modeloResposta; the terreno link
   * itself is not carried into the DTO.
   */
  public static BoletimElogeoDTO from(BoletimImobiliarioTerreno boletimImobiliarioTerreno) {
    BoletimElogeoDTO boletimElogeoDTO = new BoletimElogeoDTO();
    boletimElogeoDTO.setDescricao(boletimImobiliarioTerreno.getDescricaoResposta());
    boletimElogeoDTO.setResposta(ModeloRespostaElogeoDTO.from(boletimImobiliarioTerreno.getModeloResposta()));

    return boletimElogeoDTO;
  }

  public static BoletimElogeoDTO from(BoletimImobiliarioSegmento boletimImobiliarioSegmento) {
    BoletimElogeoDTO boletimElogeoDTO = new BoletimElogeoDTO();
    boletimElogeoDTO.setDescricao(boletimImobiliarioSegmento.getDescricaoResposta());
    boletimElogeoDTO.setResposta(ModeloRespostaElogeoDTO.from(boletimImobiliarioSegmento.getModeloResposta()));

    return boletimElogeoDTO;
  }

  public static BoletimElogeoDTO from(BoletimLogradouro boletimLogradouro) {
    BoletimElogeoDTO boletimElogeoDTO = new BoletimElogeoDTO();
    boletimElogeoDTO.setDescricao(boletimLogradouro.getDescricaoResposta());
    boletimElogeoDTO.setResposta(ModeloRespostaElogeoDTO.from(boletimLogradouro.getModeloResposta()));

    return boletimElogeoDTO;
  }

  /**
   * Unlike the bulletin overloads, takes the text from the response's valor and passes the whole
   * Resposta, not a model, to ModeloRespostaElogeoDTO.from.
   */
  public static BoletimElogeoDTO from(Resposta resposta) {
    BoletimElogeoDTO boletimElogeoDTO = new BoletimElogeoDTO();
    boletimElogeoDTO.setDescricao(resposta.getValor());
    boletimElogeoDTO.setResposta(ModeloRespostaElogeoDTO.from(resposta));

    return boletimElogeoDTO;
  }

  /**
   * Only descricao comes from this DTO; the nested resposta is not read, so the caller must supply
   * the ModeloResposta entity to link.
   */
  public BoletimImobiliarioTerreno toEntityTerreno(Long idCadastroImobiliario, ModeloResposta modeloResposta) {
    BoletimImobiliarioTerreno entity = new BoletimImobiliarioTerreno();

    entity.setDescricaoResposta(getDescricao());
    entity.setModeloResposta(modeloResposta);
    entity.setIdCadastroImobiliario(idCadastroImobiliario);

    return entity;
  }

  /**
   * Builds a dynamic-field answer for a cadastro, setting the given id as is alongside the campo
   * and optional alternativa.
   */
  public RespostaTerreno toEntityRespostaTerreno(CadastroImobiliario cadastroImobiliario, Alternativa alternativa,
      Campo campo, Long id) {
    RespostaTerreno entity = new RespostaTerreno();

    entity.setId(id);
    entity.setCadastroImobiliario(cadastroImobiliario);
    entity.setAlternativa(alternativa);
    entity.setCampo(campo);
    // A chosen alternativa overrides the free text. For example, an alternativa whose descricao is
    // "Sim" stores "Sim" even if this DTO's descricao says otherwise. With a null alternativa, the
    // DTO's descricao is stored.
    entity.setValor(Objects.nonNull(alternativa) ? alternativa.getDescricao() : getDescricao());
    return entity;
  }

  /**
   * Same pattern as the terreno bulletin: the text comes from this DTO, and the segment id and
   * model come from the caller.
   */
  public BoletimImobiliarioSegmento toEntitySegmento(Long idImobiliarioSegmento, ModeloResposta modeloResposta) {
    BoletimImobiliarioSegmento entity = new BoletimImobiliarioSegmento();

    entity.setDescricaoResposta(getDescricao());
    entity.setModeloResposta(modeloResposta);
    entity.setIdImobiliarioSegmento(idImobiliarioSegmento);

    return entity;
  }

  /**
   * Follows the terreno response rule: the alternativa's description wins over the DTO text
   * whenever an alternativa is given.
   */
  public RespostaSegmento toEntityRespotaSegmento(CadastroImobiliarioSegmento cadastroImobiliarioSegmento,
      Alternativa alternativa, Campo campo, Long id) {
    RespostaSegmento entity = new RespostaSegmento();
    entity.setId(id);
    entity.setSegmento(cadastroImobiliarioSegmento);
    entity.setAlternativa(alternativa);
    entity.setCampo(campo);
    if (Objects.nonNull(alternativa)) {
      entity.setValor(alternativa.getDescricao());
    } else {
      entity.setValor(getDescricao());
    }
    return entity;
  }

  /**
   * Rural counterpart of the two response builders above, with the same alternativa-over-descricao
   * value rule.
   */
  public RespostaRural toEntityRespostaRural(CadastroRural cadastroRural, Alternativa alternativa, Campo campo,
      Long id) {
    RespostaRural entity = new RespostaRural();
    entity.setCadastroRural(cadastroRural);
    entity.setId(id);
    entity.setAlternativa(alternativa);
    entity.setCampo(campo);
    if (Objects.nonNull(alternativa)) {
      entity.setValor(alternativa.getDescricao());
    } else {
      entity.setValor(getDescricao());
    }
    return entity;
  }

  /**
   * Links the bulletin to a logradouro testada by id only; the resposta nested in this DTO is
   * again not used.
   */
  public BoletimLogradouro toEntityLogradouro(Long idLogradouroTestada, ModeloResposta modeloResposta) {
    BoletimLogradouro entity = new BoletimLogradouro();

    entity.setDescricaoResposta(getDescricao());
    entity.setModeloResposta(modeloResposta);
    entity.setIdLogradouroTestada(idLogradouroTestada);

    return entity;
  }

  public BoletimRural toEntityRural(Long idCadastroRural, ModeloResposta modeloResposta) {
    BoletimRural entity = new BoletimRural();

    entity.setDescricaoResposta(getDescricao());
    entity.setModeloResposta(modeloResposta);
    entity.setIdCadastroRural(idCadastroRural);

    return entity;
  }

  /**
   * Mirrors the other bulletin overloads for rural bulletins, reading descricaoResposta and
   * converting the stored modeloResposta.
   */
  public static BoletimElogeoDTO from(BoletimRural boletimRural) {
    BoletimElogeoDTO boletimElogeoDTO = new BoletimElogeoDTO();
    boletimElogeoDTO.setDescricao(boletimRural.getDescricaoResposta());
    boletimElogeoDTO.setResposta(ModeloRespostaElogeoDTO.from(boletimRural.getModeloResposta()));

    return boletimElogeoDTO;
  }

}
