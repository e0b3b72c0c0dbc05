/*
 * Validates one notification per sequence number: it loads the linked person, derives a status and
 * a text from the address inconsistencies, and saves both to that notification row right away. It
 * then returns the same values in a DTO for the writer. The job's three key parameters are
 * captured before the step and used on every lookup and update.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDto;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@StepScope
@Component
public class ValidacaoEnderecoBatchProcessor implements ItemProcessor<Long, ComunicadoCadastroDto> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidacaoEnderecoBatchProcessor.class);
    private static final String LOG_PARAM = "COMUNICADOS - Validação de Endereços - ";

    /**
     * These fields are filled in beforeStep. Step scope gives each step execution its own
     * instance, so they never carry over between runs.
     */
    private Long entidade, exercicio, idComunicado;
    private StepExecution stepExecution;

    private final ComunicadoCadastroRepository comunicadoCadastroRepository;
    private final PessoaRepository pessoaRepository;
    private final ObjectMapper objectMapper;

    /**
     * Step-scoped annotated listeners on the processor are called before the first item, so the
     * key fields are set before process runs. A missing parameter throws a NullPointerException
     * here and the step fails.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        LOGGER.info(LOG_PARAM + "Iniciando geração de dados");
        entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        exercicio = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("exercicio"));
        idComunicado = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado"));
    }

    /**
     * Each sequence identifies one notification within the entidade, exercicio and idComunicado
     * set at step start.
     */
    @Override
    public ComunicadoCadastroDto process(Long sequencia) throws Exception {
        Pessoa pessoa = pessoaRepository.findPessoaByComunicadoCadastro(entidade, exercicio, idComunicado, sequencia);
        SituacaoComunicadoCadastro situacao;
        String descricaoSituacao;
        // When no person is found, the notification is marked with the address-problem status and
        // a fixed message, with no inconsistency check.
        if (Objects.isNull(pessoa)) {
            situacao = SituacaoComunicadoCadastro.PROBLEMA_NO_ENDERECO;
            descricaoSituacao = "Pessoa não encontrada para essa notificação";
        } else {
            List<String> inconsistencias = ComunicadoCadastro.getInconsistencias(pessoa);
            situacao = SituacaoComunicadoCadastro.validateEnderecoPorInconsistencia(inconsistencias);
            // An empty list gives the success text. For example, a list of "A" and "B" gives
            // "Problema End.: A, B".
            descricaoSituacao = inconsistencias.isEmpty() ? "Endereço validado com sucesso!" : "Problema End.: " + String.join(", ", inconsistencias);
        }
        // The status is saved here during processing, not in the writer, so it is stored in the
        // chunk's transaction before write is called.
        comunicadoCadastroRepository.updateSituacaoNotificacao(entidade, exercicio, idComunicado, sequencia, situacao, descricaoSituacao);
        // The DTO only mirrors the sequence, status and text that were just saved.
        ComunicadoCadastroDto comunicadoCadastroDTO = new ComunicadoCadastroDto();
        comunicadoCadastroDTO.setSequencia(sequencia);
        comunicadoCadastroDTO.setSituacao(situacao);
        comunicadoCadastroDTO.setDescricaoSituacao(descricaoSituacao);
        return comunicadoCadastroDTO;
    }

    /**
     * Logs the message with the item sequencia as JSON; the original exception still propagates
     * from the chunk processing after this listener returns.
     */
    @OnProcessError
    public void onProcessError(Long comunicado, Exception e) throws Exception {
        LOGGER.error(LOG_PARAM + "Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(comunicado));
    }
}
