/*
 * Declares the operations for appraisal reports as a contract: generating one for a launch type,
 * pricing it over a list of exercises, and producing debits and batch documents from parameter
 * DTOs.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.ParamGeraDebitoLaudoDTO;
import br.com.ralronex.tributos.dto.ValoresLaudoDTO;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoResposta;

import java.util.List;

public interface LaudoAvaliacaoService {
  GeraLaudoAvaliacaoResposta geraLaudoAvaliacao(Long tipoLancamento);

  ValoresLaudoDTO calcularValorLaudo(List<Long> exercicios);

  GerarDebitoResponseDTO gerarDebito(ParamGeraDebitoLaudoDTO param);

  List<DocumentoDTO> gerarDocumentoLoteLaudoAvaliacao(List<DocumentoDTO> param);
}
