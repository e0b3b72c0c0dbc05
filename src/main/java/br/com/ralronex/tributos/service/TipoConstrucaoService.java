/*
 * Gives read-only access to TipoConstrucao entities through ReadOnlyService and adds one write
 * inside a transaction. That write looks up an existing record by id, sets its exemption flag and
 * saves it through the injected repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.projeto.TipoConstrucao;
import br.com.ralronex.tributos.repository.TipoConstrucaoRepository;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
@Service
public class TipoConstrucaoService extends ReadOnlyService<TipoConstrucao, Long> {

  private final TipoConstrucaoRepository tipoConstrucaoRepository;

  @Transactional
  public TipoConstrucao updatePossuiIsencao(Long id, Boolean updatePossuiIsencao){

    // An unknown id fails with a validation error that quotes the id, so nothing is saved.
    TipoConstrucao tipoContrucao = findById(id).orElseThrow(
        () -> new EloValidationException(String.format("Tipo Construção %s não encontrado", id)));
    tipoContrucao.setPossuiIsencao(updatePossuiIsencao);

    return tipoConstrucaoRepository.save(tipoContrucao);
  }

}
