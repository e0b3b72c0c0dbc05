/*
 * Thin service over the history repository. One method returns the three newest history rows for a
 * cadastro as DTOs, and the other saves an entity unchanged.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoHistoricoDTO;
import br.com.ralronex.tributos.repository.atendimento.AtendimentoHistoricoRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AtendimentoHistoricoService {

  private final AtendimentoHistoricoRepository atendimentoHistoricoRepository;

  public AtendimentoHistoricoService(AtendimentoHistoricoRepository atendimentoHistoricoRepository) {
    this.atendimentoHistoricoRepository = atendimentoHistoricoRepository;
  }

  /**
   * The parameter is matched against the cadastro geral id, not an atendimento id. The rows with
   * the three highest ids come back in descending id order, and an empty list is returned when
   * none match.
   */
  public List<AtendimentoHistoricoDTO> findByAtendimentoId(Long cadastroGeral) {
    final List<AtendimentoHistorico> historicos = atendimentoHistoricoRepository.findTop3ByCadastroGeralIdOrderByIdDesc(cadastroGeral);
    return historicos.stream().map(AtendimentoHistoricoDTO::from).collect(Collectors.toList());
  }

  public AtendimentoHistorico save(AtendimentoHistorico atendimentoHistorico) {
    return atendimentoHistoricoRepository.save(atendimentoHistorico);
  }
}
