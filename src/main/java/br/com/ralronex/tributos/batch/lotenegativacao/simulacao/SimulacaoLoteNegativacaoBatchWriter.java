/*
 * Turns each processed group of debts into a negativation-lot item, with one detail row per debt,
 * and saves the chunk. beforeStep reads the lot id, the starting item sequence and the minimum
 * value into fields that every write call uses. write bulk-loads the chunk's registrations and
 * builds the items. It then filters them by the exclusion list and the minimum value before
 * saving. afterStep marks the lot as deleted when it has no items at all.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItem;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItemDetalhe;
import br.com.ralronex.tributos.dto.lotenegativacao.GeracaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoItemRepository;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoRepository;
import br.com.ralronex.tributos.service.lotenegativacao.LoteNegativacaoItemService;
import br.com.ralronex.tributos.util.PessoaCadastroUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteNegativacaoBatchWriter implements ItemWriter<ItensSimulacaoLoteNegativacao> {

    private final LoteNegativacaoItemRepository loteNegativacaoItemRepository;
    private final LoteNegativacaoItemService loteNegativacaoItemService;
    private final LoteNegativacaoRepository loteNegativacaoRepository;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final EntityManager entityManager;
    private final ObjectMapper objectMapper;
    private final PlatformTransactionManager transactionManager;

    /**
     * Set in beforeStep; sequencia keeps counting across all chunks of the step.
     */
    private Long idLote;
    private AtomicLong sequencia;
    private BigDecimal valorMinimo;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {
        idLote = stepExecution.getJobParameters().getLong("idLote");
        // Starts at the service's next sequence for the lot and is incremented once for each built
        // item.
        sequencia = new AtomicLong(loteNegativacaoItemService.getNextItemSequenceByLoteId(idLote));

        GeracaoLoteNegativacaoDTO geracaoLoteNegativacaoDTO = objectMapper
                .readValue(stepExecution.getJobParameters().getString("geracaoLoteNegativacaoDto"), GeracaoLoteNegativacaoDTO.class);
        // A null minimum turns off the value filter in atingiuValorMinimo.
        valorMinimo = geracaoLoteNegativacaoDTO.getValorMinimo();
        log.info("Iniciando gravação dos itens da simulação do lote de negativação - " +
                        "IdLote: {}, JobExecutionId: {}.",
                idLote, stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends ItensSimulacaoLoteNegativacao> itens) throws Exception {
        // getReference returns a proxy without querying the lot, which is enough to link each item
        // to it.
        LoteNegativacao loteNegativacao = entityManager.getReference(LoteNegativacao.class, idLote);

        List<Long> ids = itens.stream().map(ItensSimulacaoLoteNegativacao::getIdCadastroGeral).toList();
        // One query loads every registration of the chunk with its owners; toMap throws
        // IllegalStateException if the query returns the same id twice.
        Map<Long, CadastroGeral> cadastroMap = cadastroGeralRepository.findAllByIdWithProprietarios(ids)
                .stream().collect(Collectors.toMap(CadastroGeral::getId, Function.identity()));

        List<LoteNegativacaoItem> itensGerados = new ArrayList<>();
        itens.forEach(item -> {
            CadastroGeral cadastroGeral = cadastroMap.get(item.getIdCadastroGeral());
            LoteNegativacaoItem itemNegativacao = new LoteNegativacaoItem();
            itemNegativacao.setLote(loteNegativacao);
            // filtrarItensSemExclusao later reads this person's CPF/CNPJ, so the responsible
            // person must not be null.
            itemNegativacao.setPessoa(PessoaCadastroUtils.getPessoaResponsavel(cadastroGeral));
            itemNegativacao.setCadastroGeral(cadastroGeral);
            // The number is taken before filtering, so dropped items leave gaps: with sequencia at
            // 10 and three items, they get 10, 11 and 12, and if the second is excluded only 10
            // and 12 are saved.
            itemNegativacao.setSequencia(sequencia.getAndIncrement());
            itemNegativacao.setPessoaValida(Boolean.FALSE);

            item.getDebitos().forEach(debito -> {
                // Each debt installment is referenced by id without loading its row.
                DebitoParcelaTributo debitoParcelaTributo = entityManager.getReference(DebitoParcelaTributo.class,
                        debito.getIdDebitoParcelaTributo());

                LoteNegativacaoItemDetalhe itemDetalheNegativacao = new LoteNegativacaoItemDetalhe();
                itemDetalheNegativacao.setItem(itemNegativacao);
                itemDetalheNegativacao.setDebitoParcelaTributo(debitoParcelaTributo);
                // The amount left by the processor's calculation is stored as the principal.
                itemDetalheNegativacao.setValorPrincipal(debito.getValor());
                itemDetalheNegativacao.setValorJuros(debito.getValorJuros());
                itemDetalheNegativacao.setValorMulta(debito.getValorMulta());
                itemDetalheNegativacao.setValorCorrecao(debito.getValorCorrecao());
                // Each detail is linked to its item both ways, through setItem and through the
                // item's detail collection.
                itemNegativacao.getItensDetalhe().add(itemDetalheNegativacao);
            });
            itensGerados.add(itemNegativacao);
        });

        // Only items that pass both filters are persisted; the rest are dropped from the chunk.
        loteNegativacaoItemRepository.saveAll(filtrarItensSemExclusao(itensGerados, valorMinimo));
    }

    /** Runs after the step's chunk transactions, in a transaction of its own (the lot and its items are read lazily). */
    @AfterStep
    public void afterStep() {
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            LoteNegativacao loteNegativacao = entityManager.getReference(LoteNegativacao.class, idLote);
            // Checks every item of the lot, not just those written in this run, so a lot that
            // already had items keeps its situation.
            if (loteNegativacao.getItens().isEmpty()) {
                loteNegativacao.setSituacao(SituacaoLoteNegativacao.LOTE_EXCLUIDO_SEM_MOVIMENTACOES);
                loteNegativacao.setExcluido(true);
            }

            // The lot is saved whether or not its situation changed.
            loteNegativacaoRepository.save(loteNegativacao);
        });
    }

    private List<LoteNegativacaoItem> filtrarItensSemExclusao(List<LoteNegativacaoItem> itensGerados,
                                                              BigDecimal valorMinimo) {
        // The CPF/CNPJ of every built item goes out in one call to find those on the exclusion
        // list.
        List<String> pessoasNosItens = itensGerados.stream()
                .map(v -> v.getPessoa().getCnpjCpf())
                .toList();
        List<String> cnpjCpfNaExclusao = loteNegativacaoItemService.findPessoaCpfCnpjComExclusao(pessoasNosItens);
        return itensGerados.stream()
                .filter(v -> !cnpjCpfNaExclusao.contains(v.getPessoa().getCnpjCpf()))
                .filter(v -> atingiuValorMinimo(v, valorMinimo))
                .toList();
    }

    private boolean atingiuValorMinimo(LoteNegativacaoItem item, BigDecimal valorMinimo) {
        // The bound is inclusive: with a minimum of 100.00, a total of 100.00 is kept and 99.99 is
        // dropped; compareTo ignores scale, so 100.0 and 100.00 compare as equal.
        return valorMinimo == null || (item.getValorTotal().compareTo(valorMinimo) >= 0);
    }

}
