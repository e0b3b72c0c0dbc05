/*
 * Looks up TipoMensagem configuration rows on top of CrudService, using the value of each
 * TipoMensagemEnum constant as the entity id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TipoMensagemService extends CrudService<TipoMensagem, Long> {

  public TipoMensagem findTipoMensagem(TipoMensagemEnum tipoMensagemEnum) {
    // An enum constant with no stored row fails with a validation error that quotes the numeric
    // id, so callers never receive an empty Optional.
    return this.findById(tipoMensagemEnum.getValue())
        .orElseThrow(
            () -> new EloValidationException(String.format("Não há configuração para o tipo de mensagem %d", tipoMensagemEnum.getValue())));
  }

  public List<TipoMensagem> findAll() {
    return this.getCrudRepository().findAll();
  }

}
