/*
 * Spring service for PagamentoCreditoMovimentacao records, built on the shared CrudService. Its
 * one declared method, save, forwards to the inherited two-argument save, passing null as the
 * second argument.
 */
package br.com.ralronex.tributos.service.pagamentocredito;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;
import br.com.ralronex.tributos.repository.pagamentocredito.PagamentoCreditoMovimentacaoRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class MovimentacaoService extends CrudService<PagamentoCreditoMovimentacao, Long> {

    private final PagamentoCreditoMovimentacaoRepository repository;

    public PagamentoCreditoMovimentacao save(PagamentoCreditoMovimentacao movimentacao) {
        return save(movimentacao, null);
    }
}
