/*
 * Declares the ITBI operations as a contract only. Implementations decide the behaviour, and
 * callers see ImobiliarioItbi entities, their DTOs, or a printable report result.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.IdItbiDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiDTO;
import br.com.ralronex.tributos.ws.rest.dto.ImobiliarioItbiObsDTO;

import java.util.List;

public interface ItbiService {

  ImobiliarioItbi gerarItbi(ImobiliarioItbiDTO itbiDto);

  /**
   * Takes and returns lists of the same IdItbiDTO type, so the result can be matched against the
   * ids that were sent.
   */
  List<IdItbiDTO> verificarPagos(List<IdItbiDTO> idItbiList);

  ImobiliarioItbi findImobiliarioItbiById(Long idItbi);

  ImobiliarioItbi findImobiliarioItbiByDebito(DebitoIdDTO debito);

  /**
   * Both situation changes take and return an ImobiliarioItbi, so callers use the returned
   * instance for the updated record.
   */
  ImobiliarioItbi atualizaSituacaoItbiParaTransferido(ImobiliarioItbi itbi);

  ImobiliarioItbi atualizaSituacaoItbiParaCancelado(ImobiliarioItbi itbi);

  ImprimirRelatorioDTO printTermoIsencao(ImobiliarioItbiDTO itbi);

  ImobiliarioItbiObsDTO novaObservacao(Long idItbi, ImobiliarioItbiObsDTO obs);
}
