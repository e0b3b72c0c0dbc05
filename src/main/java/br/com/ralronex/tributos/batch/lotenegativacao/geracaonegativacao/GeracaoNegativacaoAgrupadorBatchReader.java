/*
 * Turns the flat stream of debit rows from GeracaoNegativacaoBatchReader into one
 * ItemGeracaoNegativacao per run of consecutive rows that share the same cadastrogeral. Each read
 * pulls rows from the delegate until the cadastro changes. The first row of the next cadastro is
 * kept in a one-item look-ahead field, and the following read consumes it first. The open, update
 * and close calls go straight to the delegate, so the cursor's stream state belongs to the
 * delegate.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.tributos.dto.lotenegativacao.DebitoLoteNegativacaoDTO;

import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.ItemStreamReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GeracaoNegativacaoAgrupadorBatchReader implements ItemStreamReader<ItemGeracaoNegativacao> {

    private final GeracaoNegativacaoBatchReader delegate;
    // First debit already read that belongs to the next cadastro
    private DebitoLoteNegativacaoDTO debitoProximoCadastro;

    @Autowired
    public GeracaoNegativacaoAgrupadorBatchReader(GeracaoNegativacaoBatchReader delegate) {
        this.delegate = delegate;
    }

    @Override
    public ItemGeracaoNegativacao read() throws Exception {
        DebitoLoteNegativacaoDTO primeiroDebito = getPrimeiroDebito();
        if (primeiroDebito == null) {
            return null;
        }
        Long cadastroAtual = primeiroDebito.getCadastrogeral();
        // The group's item id, cadastro and pessoa come from this first debit only; later debits
        // of the same cadastro are just appended to the list.
        ItemGeracaoNegativacao itemGeracaoNegativacao = getNovoAgrupamentoCadastro(primeiroDebito);
        DebitoLoteNegativacaoDTO proximoDebito = delegate.read();
        // Only adjacent rows are merged: for cadastros A, A, B, A the reads give A with two
        // debits, then B, then a second, separate A item, so the query's ordering decides the
        // grouping.
        while (proximoDebito != null && Objects.equals(proximoDebito.getCadastrogeral(), cadastroAtual)) {
            itemGeracaoNegativacao.getDebitos().add(proximoDebito);
            proximoDebito = delegate.read();
        }
        // A null here means the delegate is exhausted, so the look-ahead stays empty; the next
        // read then falls through to the delegate, gets null and ends the step's input.
        if (proximoDebito != null ) {
            debitoProximoCadastro = proximoDebito;
        }
        return itemGeracaoNegativacao;
    }

    private ItemGeracaoNegativacao getNovoAgrupamentoCadastro(DebitoLoteNegativacaoDTO primeiroDebitoDoCadastro) {
        ItemGeracaoNegativacao agrupamento = new ItemGeracaoNegativacao();
        agrupamento.setIdItem(primeiroDebitoDoCadastro.getIditem());
        agrupamento.setIdCadastroGeral(primeiroDebitoDoCadastro.getCadastrogeral());
        agrupamento.setPessoa(primeiroDebitoDoCadastro.getPessoa());
        agrupamento.getDebitos().add(primeiroDebitoDoCadastro);
        return agrupamento;
    }

    private DebitoLoteNegativacaoDTO getPrimeiroDebito() throws Exception {
        if (debitoProximoCadastro != null) {
            // The look-ahead is cleared before it is returned so the same row cannot start two
            // groups.
            DebitoLoteNegativacaoDTO temp = debitoProximoCadastro;
            debitoProximoCadastro = null;
            return temp;
        }
        return delegate.read();
    }

    @Override
    public void open(ExecutionContext executionContext) throws ItemStreamException {
        delegate.open(executionContext);
    }

    @Override
    public void update(ExecutionContext executionContext) throws ItemStreamException {
        delegate.update(executionContext);
    }

    @Override
    public void close() throws ItemStreamException {
        delegate.close();
    }
}
