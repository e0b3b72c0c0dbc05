/*
 * Declares queries for opening-balance setup: accounting data by entity and balance type, tax
 * debits and installments per revenue, and details of the latest setup.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.ImplantacaoSaldoReceitaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoInformationDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoTributosDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ImplantacaoSaldoCustomRepository {

    /**
     * The grouped variant below takes the same three filters and returns a summarized DTO instead
     * of individual rows.
     */
    List<ImplantacaoSaldoContabilidadeDTO> findDadosContabilidade(Long entidade, Long cdTceTipoSaldoInicial, String tipoSaldo);

    List<ImplantacaoSaldoContabilidadeGroupedDTO> findDadosContabilidadeGrouped(Long entidade, Long cdTceTipoSaldoInicial, String tipoSaldo);

    /**
     * Only this query is paged; callers pass a Pageable and receive a Page, while the detailed tax
     * query returns the whole list.
     */
    Page<ImplantacaoSaldoDebitoParcelaDTO> findDebitoParcelaTributos(ImplantacaoSaldoReceitaDTO receita, String tipo, Pageable pageable);

    List<ImplantacaoSaldoTributosDTO> findTributosDetalhados(ImplantacaoSaldoReceitaDTO receita, String tipo);

    /**
     * Looks up information from the most recent setup for an entity, year and month, the month
     * given as text.
     */
    ImplantacaoSaldoInformationDTO getInformationFromLastImplantacaoSaldo(Long cdEntidade, Long ano, String mes);
}
