/*
 * Supplies the items of a requirement type as DTOs, scoped to the current context. The repository
 * query filters by the principal entity and the current exercise, both taken from ContextService,
 * plus the requested type id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;
import br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoItemDTO;
import br.com.ralronex.tributos.repository.TipoRequerimentoItemRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TipoRequerimentoItemService extends CrudService<TipoRequerimentoItem, Long> {

  private final TipoRequerimentoItemRepository tipoRequerimentoItemRepository;
  private final ContextService contextService;

  public TipoRequerimentoItemService(
      TipoRequerimentoItemRepository tipoRequerimentoItemRepository,
      ContextService contextService) {
    this.tipoRequerimentoItemRepository = tipoRequerimentoItemRepository;
    this.contextService = contextService;
  }

  public List<TipoRequerimentoItemDTO> findByTipoRequerimento(Long idTipoRequerimento) {
    // The context values are read on every call rather than cached, so two calls can return
    // different items if the context changes between them.
    return tipoRequerimentoItemRepository.findByEntidadeExercicioTipoRequerimento(
        contextService.getEntidadePrincipal(),
        contextService.getExercicioAtual(), idTipoRequerimento);
  }
}
