/*
 * Updates the situation of installments for each chunk by handing every map of registry entry to
 * installment DTOs to the service, then flushes the persistence context. The step-scoped bean
 * keeps the StepExecution captured before the step, because write reads from the job execution
 * context the book that the job listener stored under "livro". When that book is a simulation,
 * write returns without changing anything.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaService;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class LivroDividaAtivaBatchWriter implements ItemWriter<Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(LivroDividaAtivaBatchWriter.class);

    private final GeraLivroDividaAtivaService geraLivroDividaAtivaService;
    private final EntityManager entityManager;

    /**
     * Set by beforeStep before any chunk is written; write would fail with a null reference if it
     * were called without it.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>> items) {
        // This is the book object the job listener's beforeJob put into the job context, so it
        // reflects the state saved there.
        Livro livro = (Livro) stepExecution.getJobExecution().getExecutionContext().get("livro");
        // Simulations do not change the installments
        if (livro.isSimulacao()) {
            return;
        }

        LOGGER.info("Atualizando a situação das parcelas. Read count {}. Job Id {}.", stepExecution.getReadCount(), stepExecution.getJobExecution().getId());
        items.forEach(geraLivroDividaAtivaService::alterarSituacaoParcela);
        // Sends the updates made by the service calls to the database during this write, so
        // database errors surface for this chunk.
        entityManager.flush();
    }
}
