/*
 * Immutable batch request whose selecionados accessor never returns null.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import java.util.ArrayList;
import java.util.List;

public record DevolucaoCreditoInutilizacaoLoteDTO(
    String motivoInutilizacao, Boolean todosSelecionados, String filtro, List<Long> selecionados) {
  /**
   * When the list is null, each call returns a new empty list, so anything added to it is lost.
   */
  public List<Long> selecionados() {
    return this.selecionados == null ? new ArrayList<>() : this.selecionados;
  }
}
