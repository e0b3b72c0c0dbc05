/*
 * Turns each cadastro id from the step's reader into an edited entity. beforeStep stores the step
 * execution and reads "tipo" once, and process then sends each id to the mobiliário branch when
 * tipo matches MOBILIARIO and to the imobiliário branch otherwise. Each branch parses the "filtro"
 * job parameter, takes a lazy reference to the entity and lets the matching service apply the
 * filter's changes. process then stamps today's date and the current user on the result.
 * beforeStep must run before process, because both branches read stepExecution.
 */
package br.com.ralronex.tributos.batch.alteracaocadastroemmassa;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.edicaoemmassa.IEdicaoEmMassa;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.edicaoemmassa.EdicaoEmMassaImobiliarioService;
import br.com.ralronex.tributos.service.edicaoemmassa.EdicaoEmMassaMobiliarioService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution a fresh instance, so the stepExecution and tipo fields are
 * never shared between runs.
 */
@StepScope
@Component
@RequiredArgsConstructor
public class EdicaoEmMassaBatchProcessor implements ItemProcessor<Long, IEdicaoEmMassa> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EdicaoEmMassaBatchProcessor.class);

    /**
     * Set only in loadContext, so it is null until beforeStep runs, and process would then fail on
     * the logging call.
     */
    private StepExecution stepExecution;

    private final EdicaoEmMassaImobiliarioService edicaoEmMassaImobiliarioService;

    private final EdicaoEmMassaMobiliarioService edicaoEmMassaMobiliarioService;

    private final EntityManager entityManager;

    private final ObjectMapper objectMapper;

    /**
     * Any value other than the MOBILIARIO constant's string, including a missing parameter (null),
     * selects the imobiliário branch.
     */
    private String tipo;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        loadContext(stepExecution);
    }

    @Override
    public IEdicaoEmMassa process(@NotNull Long id) throws Exception {
        CadastroGeral cadastro;
        // The constant is on the left, so a null tipo gives false here instead of throwing. For
        // example, tipo "IMOBILIARIO" or no tipo at all goes to processImobiliario.
        if(TipoEdicaoEmMassa.MOBILIARIO.toString().equals(tipo)) {
            cadastro = processMobiliario(id);
        } else {
            cadastro = processImobiliario(id);
        }
        // The stamp is applied even when filtro was null and no field was changed, so each
        // processed entity still gets today's date and the current user.
        if (Objects.nonNull(cadastro)) {
            cadastro.setDataAlteracao(LocalDate.now());
            cadastro.setUsuario(SecurityUtils.getUserAise());
        }
        return cadastro;
    }

    /**
     * Reads "tipo" once per step so that process does not look it up for every item.
     */
    protected void loadContext(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        tipo = this.stepExecution.getJobExecution().getJobParameters().getString("tipo");
    }

    private CadastroGeral processImobiliario(Long idCadastro) throws Exception {
        // The read count is how many items the step has read so far, which shows progress through
        // the cursor.
        LOGGER.info("Edicao de cadastro imobiliário em massa - Processando cadastro de id: {}. Read Count: {}", idCadastro, stepExecution.getReadCount());

        JobParameters jobParameters = stepExecution.getJobExecution().getJobParameters();
        // The filter JSON is parsed again for every item. A filter that deserializes to null
        // leaves the entity unchanged apart from the stamp.
        EdicaoEmMassaFiltroDTO filtro = objectMapper.readValue(jobParameters.getString("filtro"), EdicaoEmMassaFiltroDTO.class);
        // getReference returns a lazy proxy without querying. The row is loaded on first access,
        // and an id with no row fails at that point.
        CadastroImobiliario cadastro = entityManager.getReference(CadastroImobiliario.class, idCadastro);
        if (Objects.nonNull(filtro)) {
            edicaoEmMassaImobiliarioService.handleChangeCadastro(filtro, cadastro);
        }
        return cadastro;
    }

    /**
     * Works like processImobiliario, but with the mobiliário entity and service. The filter is
     * still parsed per item, and the entity is still loaded lazily on first access.
     */
    private CadastroMobiliario processMobiliario(Long idCadastro) throws Exception {
        LOGGER.info("Edicao de cadastro mobiliário em massa - Processando cadastro de id: {}. Read Count: {}", idCadastro, stepExecution.getReadCount());

        JobParameters jobParameters = stepExecution.getJobExecution().getJobParameters();
        EdicaoEmMassaFiltroDTO filtro = objectMapper.readValue(jobParameters.getString("filtro"), EdicaoEmMassaFiltroDTO.class);
        CadastroMobiliario cadastro = entityManager.getReference(CadastroMobiliario.class, idCadastro);
        if (Objects.nonNull(filtro)) {
            edicaoEmMassaMobiliarioService.handleChangeCadastro(filtro, cadastro);
        }
        return cadastro;
    }
}
