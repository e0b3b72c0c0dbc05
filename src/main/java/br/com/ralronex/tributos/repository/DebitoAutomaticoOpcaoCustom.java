/*
 * Declares custom queries for automatic debit options. One is a paged search whose filter arrives
 * as raw JSON text. The other lists the detail rows of a single remessa, found by its id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDetalheDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface DebitoAutomaticoOpcaoCustom {

    Page<ConsultaDebitoAutomaticoDTO> consultaDebitosAutomaticos(String filtroJson, Pageable pageable);

    List<ConsultaDebitoAutomaticoDetalheDTO> consultaDetalhesDaRemessaById(Long idRemessa);

}
