/*
 * Declares the custom query for open parcelamento debt totals of one cadastro.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import java.util.List;

public interface AtendimentoCustomRepository {

    List<DebitoEmAbertoDTO> findTotalParcelamentosEmAberto(Long idCadastro);
}
