/*
 * Declares the native-SQL lookups that ParcelamentoRepository inherits and
 * ParcelamentoRepositoryImpl implements. They cover the origin and new debts of an installment
 * plan, their installments, a settled check and a paged search for batch reversal. Each single-id
 * overload delegates to its list version.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ParcelamentoRepositoryCustom {

    List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(Long idParcelamento);

    List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(List<Long> idsParcelamento);

    List<ParcelamentoDebitoDTO> findParcelamentoDebitoNovo(Long idParcelamento);

    List<ParcelamentoDebitoParcelasDTO> findParcelasDebitoNovoPorIdDebitoOrigem(List<Long> idsParcelamento);

    List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(Long idParcelamento);

    List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(List<Long> idsParcelamento);

    /**
     * Returns true when the settled-plan script returns at least one row for the id, and false
     * otherwise.
     */
    Boolean parcelamentoComDebitosQuitados(Long idParcelamento);

    Page<EstornoParcelamentoEmLoteDTO> findParcelamentosParaEstornoEmLote(FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamentoEmLoteDTO, Long entidade, Pageable pageable);

}
