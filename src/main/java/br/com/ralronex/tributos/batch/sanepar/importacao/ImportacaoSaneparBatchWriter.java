/*
 * Step-scoped writer that marks each chunk of parsed items as imported. It links every item to the
 * BaixaSanepar named by the idBaixa job parameter and to the current main entity, then saves the
 * whole chunk with one saveAll. beforeStep stores the StepExecution that write depends on, so it
 * has to run before the first write.
 */
package br.com.ralronex.tributos.batch.sanepar.importacao;

import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;
import br.com.ralronex.tributos.repository.sanepar.BaixaSaneparItemRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ImportacaoSaneparBatchWriter implements ItemWriter<BaixaSaneparItem> {

    private final BaixaSaneparItemRepository baixaSaneparItemRepository;
    private final EntityManager entityManager;
    private final ContextService contextService;

    /**
     * This stays null until beforeStep runs, and write dereferences it.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends BaixaSaneparItem> items) throws Exception {
        Long idBaixa = stepExecution.getJobExecution().getJobParameters()
                .getLong("idBaixa");
        // getReference supplies an entity reference for the foreign key without querying the row,
        // so every item in the chunk shares this one instance.
        BaixaSanepar baixa = entityManager.getReference(BaixaSanepar.class, idBaixa);
        Long entidade = contextService.getEntidadePrincipal();
        // Every item gets the same status, message, baixa and entity whatever its content. No item
        // in a chunk is treated differently.
        items.forEach(item -> {
            item.setSituacao(SituacaoItemSanepar.IMPORTADO);
            item.setMensagem("Importado com Sucesso");
            item.setBaixa(baixa);
            item.setEntidade(entidade);
        });
        baixaSaneparItemRepository.saveAll(items);
        // The write count comes from the step execution. It reflects items committed by earlier
        // chunks, not the chunk being written here.
        log.info("Finalizado chunk do lote {}. itens escritos: {}", idBaixa, stepExecution.getWriteCount());
    }

}
