/*
 * Declares the hand-written debit-query operations that ConsultaDebitoRepository mixes into its
 * CRUD interface: a paged grouped listing keyed by a grouping name, a single summary of values,
 * and an unpaged grouped listing keyed by the grouping enum.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ConsultaDebitoCustomRepository {

    Page<ConsultaDebitoItemDTO> findDebitos(Long idConsulta, String tipoAgrupamento, Pageable pageable);

    ConsultaDebitoValoresDTO getResumo(Long idConsulta);

    List<ConsultaDebitoItemDTO> getDebitosPorAgrupamento(Long idConsulta, ConsultaDebitoTipoAgrupamento tipoAgrupamento);
}
