/*
 * Saves each verified item by storing its preferential debtor, original debtor and debt data
 * through their repositories, and logs progress after every chunk. The step execution captured
 * before the step gives afterWrite access to the job parameter and to the step's read count.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.verificacao;

import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDebitoRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDevedorOriginalRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDevedorPreferencialRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
@RequiredArgsConstructor
public class VerificacaoArquivoPgfnBatchWriter implements ItemWriter<PgfnArquivoItemEntityDTO> {

    private final PgfnDadosDevedorPreferencialRepository pgfnDadosDevedorPreferencialRepository;
    private final PgfnDadosDevedorOriginalRepository pgfnDadosDevedorOriginalRepository;
    private final PgfnDadosDebitoRepository pgfnDadosDebitoRepository;

    /**
     * Set by beforeStep and dereferenced in afterWrite, so it must be filled before any chunk is
     * written.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends PgfnArquivoItemEntityDTO> list) throws Exception {
        // Each item is saved in a fixed order: preferential debtor, then original debtor, then
        // debt. A null part is skipped, so an incomplete item still saves the parts it holds.
        for (PgfnArquivoItemEntityDTO arquivoItemEntityDTO: list) {

            if (arquivoItemEntityDTO.getDevedorPreferencial() != null) {
                pgfnDadosDevedorPreferencialRepository.save(arquivoItemEntityDTO.getDevedorPreferencial());
            }

            if (arquivoItemEntityDTO.getDevedorOriginal() != null) {
                pgfnDadosDevedorOriginalRepository.save(arquivoItemEntityDTO.getDevedorOriginal());
            }

            if (arquivoItemEntityDTO.getDadosDebito() != null) {
                pgfnDadosDebitoRepository.save(arquivoItemEntityDTO.getDadosDebito());
            }
        }
    }

    @AfterWrite
    public void afterWrite(List<? extends PgfnArquivoItemEntityDTO> items) {
        Long idArquivoPgfn = stepExecution.getJobExecution().getJobParameters().getLong("idArquivoPgfn");
        // Adds the step's read count to the number of items written in this chunk; items the
        // processor filtered out are not in the list. Example: a read count of 1000 and 480
        // written items logs 1480.
        int quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.info("Finalizado chunk do arquivo PGFN {}. Itens verificados até o momento {}", idArquivoPgfn, quantidadeProcessada);
    }
}
