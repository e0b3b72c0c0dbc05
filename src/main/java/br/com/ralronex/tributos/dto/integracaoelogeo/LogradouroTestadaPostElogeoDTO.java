/*
 * Holds a validated request body for a block-face frontage and turns it into a LogradouroTestada
 * entity. toEntity copies only the id, face and side, so distrito, setor, quadra, the nested
 * logradouro and caracteristicas reach no entity through this method.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.LadoQuadra;
import br.com.ralronex.tributos.domain.LogradouroTestada;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LogradouroTestadaPostElogeoDTO {
  private Long id;
  @NotNull
  private String distrito;
  @NotNull
  private String setor;
  @NotNull
  private String quadra;
  @NotNull
  private String faceQuadra;
  @NotNull
  private LadoQuadra lado;
  private String exclusaoLogica;
  @NotNull @Valid
  private LogradouroElogeoDTO logradouro;
  @Valid
  private List<BoletimElogeoDTO> caracteristicas = new ArrayList<>();

  public LogradouroTestada toEntity() {
    LogradouroTestada logradouroTestada = new LogradouroTestada();
    logradouroTestada.setId(getId());
    logradouroTestada.setFaceQuadra(getFaceQuadra());
    logradouroTestada.setLado(getLado());
    // Always set to FALSE, whatever the incoming exclusaoLogica string holds.
    logradouroTestada.setExclusaoLogica(Boolean.FALSE);

    return logradouroTestada;
  }
}
