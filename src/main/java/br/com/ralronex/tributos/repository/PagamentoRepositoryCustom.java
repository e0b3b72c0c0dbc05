/*
 * Declares payment queries that are not derived by Spring Data and live in a separate
 * implementation. PagamentoRepository extends this interface, so they are called on that
 * repository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoTotalizadoresDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Its methods take plain Long ids or filter DTOs, not composite keys.
 */
public interface PagamentoRepositoryCustom {

  List<DebitoParcelaPagamentoDTO> loadDebitoParcelaPagamento(Debito debito, Long exercicio);
  /**
   * Takes the same filter as findPagamentosTotalizadores. One returns a page of rows and the other
   * returns totals, so the same filter values give matching list and totals.
   */
  Page<PagamentoDTO> findPagamentosDTO(Long exercicio, FiltroPagamentoDTO filtroPagamentoDTO, Pageable pageRequest);

  PagamentoTotalizadoresDTO findPagamentosTotalizadores(Long exercicio, FiltroPagamentoDTO filtroPagamentoDTO);

  List<Pagamento> findPagamentos(Long entidade, FiltroPagamentoDTO filtroPagamentoDTO);

  /**
   * Returns a boxed Boolean, so the result is checked for null before unboxing.
   */
  Boolean existePagamentoNaoEstornadoParaMesmaParcelaTributo(Pagamento pagamento, DebitoParcelaTributo debitoParcelaTributo);

  /**
   * This method and the next two take the same payment, entity and year triple. They differ in the
   * debits they return.
   */
  List<DebitoIdDTO> findIdDebitoItbiListByPagamento(Long pagamento, Long  entidade, Long  exercicio);

  List<DebitoIdDTO> findIdDebitoQuitadoListByPagamento(Long pagamento, Long  entidade, Long  exercicio);

  List<Long> findIdDebitoNaoConstituidoByPagamento(Long pagamento, Long  entidade, Long  exercicio);
  
  /**
   * The search is driven by a single free-text number and is paged by the Pageable passed in.
   */
  Page<Pagamento> findPagamentosParaEstorno(String numeroPesquisa, Pageable pageRequest);
}
