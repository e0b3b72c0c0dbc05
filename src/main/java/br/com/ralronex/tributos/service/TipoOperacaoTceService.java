/*
 * Resolves, for a given uf value, which TipoOperacaoTce applies: either the one flagged as the
 * default or the one classified as restitution. Both lookups go through the repository and turn a
 * null result into a validation error that names the uf. As a result, callers always receive a
 * non-null entity.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.enums.ClassificacaoOperacaoTce;
import br.com.ralronex.tributos.repository.TipoOperacaoTceRepository;

import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class TipoOperacaoTceService extends CrudService<TipoOperacaoTce, Long> {

  /**
   * Fixed classification whose code is the filter for restitution lookups.
   */
  private final ClassificacaoOperacaoTce classificacaoRestituicao = ClassificacaoOperacaoTce.RESTITUICAO;
  private final TipoOperacaoTceRepository tipoOperacaoTceRepository;

  public TipoOperacaoTceService(TipoOperacaoTceRepository tipoOperacaoTceRepository) {
    this.tipoOperacaoTceRepository = tipoOperacaoTceRepository;
  }

  public TipoOperacaoTce findTipoOperacaoTcePadrao(String uf) {
    // The repository returns a single entity or null, so this method relies on at most one default
    // per uf.
    TipoOperacaoTce tipoOperacaoTcePadrao = tipoOperacaoTceRepository.findByUfAndTipoOperacaoPadraoIsTrue(uf);
    if (Objects.isNull(tipoOperacaoTcePadrao)) {
      throw new EloValidationException(
          String.format("Não há tipo de operação TCE padrão configurada para unidade de federação \"%s\".", uf));
    }
    return tipoOperacaoTcePadrao;
  }

  public TipoOperacaoTce findTipoOperacaoTceRestituicao(String uf) {
    // The query matches on the classification's code rather than on the enum constant, passing
    // RESTITUICAO.getCodigo().
    TipoOperacaoTce tipoOperacaoTceRestituicao = tipoOperacaoTceRepository.findByUfAndClassificacaoOperacaoTce(uf, classificacaoRestituicao.getCodigo());
    if (Objects.isNull(tipoOperacaoTceRestituicao)) {
      throw new EloValidationException(
          String.format("Não há tipo de operação TCE de restituição configurada para unidade de federação \"%s\".", uf));
    }
    return tipoOperacaoTceRestituicao;
  }

}
