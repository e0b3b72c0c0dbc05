/*
 * Turns the delegate's flat stream of debts into one item for each consecutive run of debts with
 * the same idCadastroGeral. Each read starts with a first debt, taken from the held-over field or
 * from the delegate, then keeps reading while the id matches. The first debt with a different id
 * is held for the next call. Grouping depends on the delegate returning each cadastro's debts
 * together: a cadastro split into two runs produces two items. open, update and close only forward
 * to the delegate, so the held-over debt lives in memory and is not written to the
 * ExecutionContext.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;

import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.ItemStreamReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class SimulacaoLoteNegativacaoAgrupadorBatchReader implements ItemStreamReader<ItensSimulacaoLoteNegativacao> {
    private final SimulacaoLoteNegativacaoBatchReader delegate;

    // Débito já lido que pertence ao próximo cadastro
    private DebitoSimulacaoLoteNegativacaoDTO debitoProximoCadastro;

    @Autowired
    public SimulacaoLoteNegativacaoAgrupadorBatchReader(SimulacaoLoteNegativacaoBatchReader delegate) {
        this.delegate = delegate;
    }

    @Override
    public ItensSimulacaoLoteNegativacao read() throws Exception {
        DebitoSimulacaoLoteNegativacaoDTO primeiroDebito = getPrimeiroDebito();

        // A null first debt means the delegate is exhausted, and returning null ends the step.
        if (primeiroDebito == null) {
            return null;
        }

        Long cadastroAtual = primeiroDebito.getIdCadastroGeral();

        ItensSimulacaoLoteNegativacao itensSimulacaoLoteNegativacao = getNovoAgrupamentoCadastro(primeiroDebito);

        DebitoSimulacaoLoteNegativacaoDTO proximoDebito = delegate.read();
        // Objects.equals treats two null ids as equal. For example, ids 1, 1, 2: the first call
        // returns cadastro 1 with two debts and holds the debt of cadastro 2, the second call
        // returns cadastro 2, and the third returns null.
        while (proximoDebito != null && Objects.equals(proximoDebito.getIdCadastroGeral(), cadastroAtual)) {
            itensSimulacaoLoteNegativacao.getDebitos().add(proximoDebito);
            proximoDebito = delegate.read();
        }

        // When the loop stopped because the delegate ran out, nothing is held, so the next call
        // reads the delegate again and gets null.
        if (proximoDebito != null) {
            debitoProximoCadastro = proximoDebito;
        }

        return itensSimulacaoLoteNegativacao;
    }

    private ItensSimulacaoLoteNegativacao getNovoAgrupamentoCadastro(DebitoSimulacaoLoteNegativacaoDTO primeiroDebitoDoCadastro) {
        ItensSimulacaoLoteNegativacao agrupamento = new ItensSimulacaoLoteNegativacao();
        agrupamento.setIdCadastroGeral(primeiroDebitoDoCadastro.getIdCadastroGeral());
        agrupamento.setPessoa(primeiroDebitoDoCadastro.getPessoa());
        agrupamento.getDebitos().add(primeiroDebitoDoCadastro);
        return agrupamento;
    }

    private DebitoSimulacaoLoteNegativacaoDTO getPrimeiroDebito() throws Exception {
        if (debitoProximoCadastro != null) {
            DebitoSimulacaoLoteNegativacaoDTO temp = debitoProximoCadastro;

            // The field is cleared before the debt is returned so that the same debt cannot start
            // a second group.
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
    public void update(ExecutionContext executionContext) {
        delegate.update(executionContext);
    }

    @Override
    public void close() {
        delegate.close();
    }
}
