/*
 * Runs after each processed chunk. It does not use the items themselves; it asks the repository
 * whether every notification of the comunicado is now validated and stores that result on the
 * comunicado. It then flushes the persistence context so pending changes are sent to the database
 * inside the chunk's transaction.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDto;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.comunicado.ComunicadoService;

import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@StepScope
@Component
public class ValidacaoEnderecoBatchWriter implements ItemWriter<ComunicadoCadastroDto> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidacaoEnderecoBatchWriter.class);
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final ComunicadoRepository comunicadoRepository;
    private final ComunicadoService comunicadoService;

    /**
     * Set in beforeStep from the job parameters, and the same for every chunk of this step
     * execution.
     */
    private Long entidade, exercicio, idComunicado;

    /**
     * A missing key throws a NullPointerException before any chunk is written.
     */
    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        this.entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        this.exercicio = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("exercicio"));
        this.idComunicado = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado"));
    }

    /**
     * Because the flag is computed from the database, it reflects the statuses the processor
     * already saved for this chunk as well as all earlier ones.
     */
    @Override
    public void write(List<? extends ComunicadoCadastroDto> items) throws Exception {
        // The flag is checked again on every chunk, so the value stored after the last chunk is
        // the final one.
        this.comunicadoRepository.setValidacaoComunicado(this.entidade, this.exercicio, this.idComunicado, this.comunicadoRepository.areAllNotificacoesValidadas(this.entidade, this.exercicio, this.idComunicado));
        entityManager.flush();
    }

    /**
     * Logs progress with the job execution id after each successful chunk write.
     */
    @AfterWrite
    public void afterWrite(List<? extends ComunicadoCadastro> comunicadoCadastroList) {
        LOGGER.info("COMUNICADOS - Validação de Endereços - Registros salvos até o momento: {}. Job Id {}.", stepExecution.getReadCount() + comunicadoCadastroList.size(), stepExecution.getJobExecution().getId());
    }
}
