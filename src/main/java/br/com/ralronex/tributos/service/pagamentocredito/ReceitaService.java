/*
 * Pages through the revenue records linked to one payment credit, returning them either as
 * entities, mapped to per-tribute debit DTOs, or as per-installment rows from a custom repository
 * query.
 */
package br.com.ralronex.tributos.service.pagamentocredito;

import static br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO.of;
import static java.lang.Boolean.TRUE;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoReceita;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorParcelaDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;
import br.com.ralronex.tributos.repository.pagamentocredito.PagamentoCreditoReceitaRepositoryImpl;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ReceitaService extends CrudService<PagamentoCreditoReceita, Long> {

    private final PagamentoCreditoReceitaRepositoryImpl receitaRepositoryImpl;

    public Page<PagamentoCreditoReceita> findReceitasByCreditoId(Long creditoId, Pageable pageable) {
        // The id is concatenated into an RSQL filter on the credit relation, so creditoId 42
        // becomes "(pagamentoCredito.id==42)".
        var filtro = buildRsqlFilter("(pagamentoCredito.id==" + creditoId + ")");
        return findByRsql(filtro, pageable);
    }

    public Page<PagamentoDebitoPorTributoDTO> findDebitosPorTributoByCredito(Long creditoId, Pageable pageable) {
        // Mapping the page keeps its paging metadata while replacing each revenue with a DTO built
        // from its linked debit payment.
        return findReceitasByCreditoId(creditoId, pageable).map(receita -> of(receita.getPagamentoDebito(), TRUE));
    }

    public Page<PagamentoDebitoPorParcelaDTO> findDebitosPorParcelaByCredito(Long idCredito, Pageable pageable) {
        // Bypasses the RSQL path and lets the repository implementation do both the paging and the
        // projection.
        return receitaRepositoryImpl.findDebitosPorParcela(idCredito, pageable);
    }

}
