/*
 * Prepares and closes each simulation run around the step. beforeJob sends a STARTED notification,
 * checks that the calculation is in a situation that allows simulation, and marks it
 * GERANDO_SIMULACAO. It then puts the compiled formulas and the exemption parameters into the job
 * execution context for the processor. afterJob reads the notification id and the
 * simulacaoIniciada flag back from that context to send the final notification, and on failure
 * sets ERRO_SIMULACAO only when beforeJob had already changed the situation.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoExecucaoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

import static java.lang.String.format;
import static java.util.Arrays.asList;

@Slf4j
@Component
@RequiredArgsConstructor
public class SimulacaoCalculoJobListener extends JobExecutionListenerSupport {

    private static final String ID_CALCULO = "idCalculo";
    private static final String ID_NOTIFICACAO = "idNotificacao";
    /**
     * Tells afterJob whether beforeJob got as far as saving GERANDO_SIMULACAO. It is written false
     * first and set true right after the save.
     */
    private static final String SIMULACAO_INICIADA = "simulacaoIniciada";

    private final NotificacaoService notificacaoService;
    private final CalculoService calculoService;
    private final CalculoTributoService calculoTributoService;
    private final CalculoTributoExecucaoService calculoTributoExecucaoService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob (jobExecution);

        Long idCalculo = jobExecution.getJobParameters ().getLong (ID_CALCULO);
        Calculo calculo = calculoService.findOne (idCalculo);
        Optional<UUID> notificacaoId = notificacaoService.send (
                String.format ("Iniciada a simulação do cálculo %d.", idCalculo),
                null,
                jobExecution,
                Optional.empty (),
                NotificationStatus.STARTED
        );
        // The UUID is stored as a string, or null when send returned empty. afterJob parses it
        // back so that the final notification refers to the same one.
        jobExecution.getExecutionContext ().put (ID_NOTIFICACAO, notificacaoId.map (UUID::toString).orElse (null));
        // Set false before validation so that an exception thrown below leaves the situation
        // alone. Spring Batch marks the job FAILED and still calls afterJob, and this flag stops
        // afterJob from writing ERRO_SIMULACAO.
        jobExecution.getExecutionContext ().put (SIMULACAO_INICIADA, Boolean.FALSE);

        // A calculation that is still generating, already simulated, or whose last simulation
        // failed may be simulated again; any other situation rejects the job.
        List<SituacaoCalculo> situacoesPassiveisSimulacao = asList (
                SituacaoCalculo.GERANDO_SIMULACAO,
                SituacaoCalculo.ERRO_SIMULACAO,
                SituacaoCalculo.SIMULACAO_GERADA
        );
        if (!situacoesPassiveisSimulacao.contains (calculo.getSituacao ())) {
            throw new EloValidationException (format ("Não é possível processar a simulação de cálculo com a situação \"%s\".", calculo.getSituacao ().getDescricao ()));
        }

        calculo.setSituacao (SituacaoCalculo.GERANDO_SIMULACAO);
        calculo.setBatchJobExecutionSimulacao (BatchJobExecution.of (jobExecution));
        calculoService.save (calculo, null);
        // Reached only after the save succeeded. From here on, any exception in beforeJob makes
        // afterJob set ERRO_SIMULACAO.
        jobExecution.getExecutionContext ().put (SIMULACAO_INICIADA, Boolean.TRUE);

        // Formulas are compiled once for the whole job here, so the processor can calculate each
        // cadastro without compiling them again.
        List<CalculoTributo> tributos = getFormulasCompiladas (calculo);
        jobExecution.getExecutionContext ().put ("tributos", tributos);

        jobExecution.getExecutionContext ().put ("parametroIsencaoValorMinimo", findParametroIsencaoValorMinimo (calculo.getExercicio ()));
        jobExecution.getExecutionContext ().put ("parametroIsencaoValorMaximoReducao", findParametroIsencaoValorMaximoReducao (calculo.getExercicio ()));

    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob (jobExecution);

        Long idCalculo = jobExecution.getJobParameters ().getLong (ID_CALCULO);
        UUID notificacaoId = Optional.ofNullable (jobExecution.getExecutionContext ().get (ID_NOTIFICACAO))
                .map (Object::toString)
                .map (UUID::fromString)
                .orElse (null);

        // Only COMPLETED and FAILED are handled. Any other status, such as STOPPED, sends no
        // notification and leaves the situation as it is.
        if (BatchStatus.COMPLETED.equals (jobExecution.getStatus ())) {
            calculoService.updateSituacaoSimulacaoGeradaSeTodosCadastrosCalculados (idCalculo);
            notificacaoService.send (
                    String.format ("Finalizada a simulação do cálculo %d com sucesso.", idCalculo),
                    null,
                    jobExecution,
                    Optional.ofNullable (notificacaoId),
                    NotificationStatus.COMPLETED
            );
        }

        if (BatchStatus.FAILED.equals (jobExecution.getStatus ())) {
            // A false flag means beforeJob failed before saving, so the calculation keeps its
            // previous situation.
            if (Boolean.TRUE.equals (jobExecution.getExecutionContext ().get (SIMULACAO_INICIADA))) {
                calculoService.updateSituacaoCalculo (idCalculo, SituacaoCalculo.ERRO_SIMULACAO);
            }
            notificacaoService.send (
                    String.format ("Ocorreu um erro na simulação do cálculo %d.", idCalculo),
                    null,
                    jobExecution,
                    Optional.ofNullable (notificacaoId),
                    NotificationStatus.FAILED
            );
        }
    }

    private List<CalculoTributo> getFormulasCompiladas(Calculo calculo) {
        // Tracing is enabled only for SIMPLES calculations.
        Boolean traceAtivo = TipoCalculo.SIMPLES.equals (calculo.getTipo ());

        List<CalculoTributo> tributos = findFormulas (calculo);
        for (CalculoTributo tributo : tributos) {
            CalculoBuildDTO calculoBuildDTO = calculoTributoExecucaoService.getFormulaCompilada (tributo, traceAtivo);
            tributo.setCalculoBuildDTO (calculoBuildDTO);
        }
        return tributos;
    }

    private List<CalculoTributo> findFormulas(Calculo calculo) {
        List<Divida> dividas = calculo.getDividas ();
        List<CalculoTributo> tributos = calculoTributoService.findByDividasAndExercicioJoinFetchScript (
                dividas,
                calculo.getExercicio ()
        );

        // Having no formula for any of the debts fails the job. The message lists the debt numbers
        // joined by ", "; for example, debts 10 and 20 give "10, 20".
        if (tributos.isEmpty ()) {
            String ids = dividas.stream ()
                    .map (divida -> divida.getDivida ().toString ())
                    .collect (Collectors.joining (", "));

            throw new EloValidationException (format ("N\u0101o foram encontradas fórmulas para calcular os tributos da(s) dívida(s) %s no exercício de %d.", ids, calculo.getExercicio ()));
        }

        return tributos;
    }

    /**
     * Returns the raw string, or null when the parameter is missing; the processor receives it
     * unchanged.
     */
    private String findParametroIsencaoValorMinimo(Long exercicio) {
        ParametroEntidadeExercicio parametroIsencaoValorMinimo = parametroEntidadeExercicioService.findByExercicioAndModuloAndParametro (exercicio, ModuloEnum.MODULO_TRIBUTARIO.getValue (), ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue ());
        if (Objects.isNull (parametroIsencaoValorMinimo)) {
            return null;
        }
        return parametroIsencaoValorMinimo.getValor ();
    }

    private BigDecimal findParametroIsencaoValorMaximoReducao(Long exercicio) {
        ParametroEntidadeExercicio parametroIsencaoValorMaximoReducao = parametroEntidadeExercicioService.findByExercicioAndModuloAndParametro (exercicio, ModuloEnum.MODULO_TRIBUTARIO.getValue (), ParametroEntidadeExercicioEnum.ISENCAO_VALORMAXIMO_REDUCAO.getValue ());
        // A missing parameter or a blank value yields ZERO.
        if (Objects.isNull (parametroIsencaoValorMaximoReducao) || StringUtils.isBlank (parametroIsencaoValorMaximoReducao.getValor ())) {
            return BigDecimal.ZERO;
        }
        // Only the comma is replaced, so "12,5" becomes 12.5. Any other format makes the
        // BigDecimal constructor throw NumberFormatException, and the job fails with
        // ERRO_SIMULACAO.
        return new BigDecimal (parametroIsencaoValorMaximoReducao.getValor ().replace (",", "."));
    }
}
