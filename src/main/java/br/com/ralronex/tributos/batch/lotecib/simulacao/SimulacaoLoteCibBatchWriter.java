/*
 * Persists each chunk of classified items as LoteCibItem rows of the lot given by idLote. Before
 * the step starts, it reads the lot id and the next free item sequence. Each item written then
 * takes the next number, continuing across every chunk of the step.
 */
package br.com.ralronex.tributos.batch.lotecib.simulacao;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.lotecib.LoteCib;
import br.com.ralronex.tributos.domain.lotecib.LoteCibItem;
import br.com.ralronex.tributos.repository.lotecib.LoteCibItemRepository;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteCibBatchWriter implements ItemWriter<ItemSimulacaoLoteCib> {

    private final LoteCibItemRepository loteCibItemRepository;
    private final EntityManager entityManager;

    private Long idLote;
    private AtomicLong sequencia;

    /**
     * Runs once before the first chunk. The lot id and the starting sequence must be set here,
     * because write() depends on both.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        idLote = stepExecution.getJobParameters().getLong("idLote");
        // Seeding from the repository lets numbering continue after items the lot already has
        // instead of restarting.
        sequencia = new AtomicLong(loteCibItemRepository.getNextItemSequenceByLoteId(idLote));
        log.info("Iniciando gravação dos itens da simulação do lote CIB - IdLote: {}, JobExecutionId: {}.",
                 idLote, stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends ItemSimulacaoLoteCib> itens) {
        // getReference yields a proxy without loading the lot or registration rows. Only their ids
        // are needed to set the foreign keys.
        final var loteCib = entityManager.getReference(LoteCib.class, idLote);
        final var itensGerados = itens
            .stream()
            .map(item -> {
                final var loteCibItem = new LoteCibItem();
                loteCibItem.setLote(loteCib);
                loteCibItem.setCadastroImobiliario(entityManager.getReference(CadastroImobiliario.class, item.getIdCadastroImobiliario()));
                // The sequence advances per item in chunk order. If the seed is 1 and chunks hold
                // 500 items, the first chunk gets 1 to 500 and the second starts at 501.
                loteCibItem.setSequencia(sequencia.getAndIncrement());
                loteCibItem.setSituacao(item.getSituacao());
                loteCibItem.setMotivos(item.getMotivos());
                return loteCibItem;
            }).toList();

        loteCibItemRepository.saveAll(itensGerados);
    }
}
