/*
 * Builds the step and progress views of SIM-AM monthly movement batch runs on top of Spring
 * Batch's JobExplorer. Step listings for that job are reordered into the expected sequence, with
 * PENDING placeholders for steps that have no execution yet; other jobs get the plain listing from
 * BatchService. Progress is read from the snapshot service first and, on a miss, rebuilt from the
 * job's step executions and stored back. The expected step list, 14 monthly steps plus 2
 * balance-implantation steps in January, also drives the totals added to history pages.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.SimamGeracaoHistoricoDTO;
import br.com.ralronex.tributos.dto.StepExecutionDTO;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.dto.MovimentacaoMensalProgressDTO;
import br.com.ralronex.tributos.repository.BatchRepository;

import java.time.Month;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Serviço facilitador para operações de batch e processamento de movimentações.
 * Gerencia a identificação de etapas esperadas (steps) e consultas de execução job.
 */
@Service
public class SimamBatchService {

    /**
     * Status given to placeholder entries for expected steps that have no recorded execution.
     */
    private static final String STEP_STATUS_PENDING = "PENDING";

    /**
     * Etapas exclusivas da movimentação de implantação de saldo.
     */
    public static final List<String> STEPS_IMPLANTACAO = List.of(
        "lancamentoCreditoImplantacaoSaldoStep",
        "inscricaoDividaAtivaImplantacaoSaldoStep"
    );

    /**
     * Etapas comuns da movimentação mensal regular.
     */
    public static final List<String> STEPS_MENSAL = List.of(
        "lancamentoCreditoStep",
        "deducaoCreditoStep",
        "atualizacaoCreditoStep",
        "inscricaoDividaAtivaStep",
        "deducaoCreditoDividaAtivaStep",
        "atualizacaoMonetariaCreditoDAStep",
        "arrecadacaoCreditoStep",
        "estornoLancamentoCreditoStep",
        "estornoDeducaoCreditoStep",
        "estornoAtualizacaoCreditoStep",
        "estornoInscricaoDividaAtivaStep",
        "estornoDeducaoCreditoDividaAtivaStep",
        "estornoAtualizacaoMonetariaCreditoDAStep",
        "estornoArrecadacaoCreditoStep"
    );

    private final BatchService batchService;
    private final BatchRepository batchRepository;
    private final JobExplorer jobExplorer;
    private final SimamProgressSnapshotService simamProgressSnapshotService;

    public SimamBatchService(BatchService batchService, BatchRepository batchRepository,
                             JobExplorer jobExplorer,
                             SimamProgressSnapshotService simamProgressSnapshotService) {
        this.batchService = batchService;
        this.batchRepository = batchRepository;
        this.jobExplorer = jobExplorer;
        this.simamProgressSnapshotService = simamProgressSnapshotService;
    }

    /**
     * Retorna as execuções de etapa da movimentação mensal do SIM-AM, preenchendo etapas pendentes quando necessário.
     * Para os demais jobs, retorna o comportamento padrão.
     */
    public List<StepExecutionDTO> findStepExecutionsByJobExecutionId(Long executionId) {
        // The registered list is fetched first so that it can be returned as is when the execution
        // is unknown or belongs to another job.
        List<StepExecutionDTO> registeredSteps = batchService.findStepExecutionsByJobExecutionId(executionId);
        JobExecution jobExecution = jobExplorer.getJobExecution(executionId);
        if (jobExecution == null) {
            return registeredSteps;
        }

        String jobName = jobExecution.getJobInstance().getJobName();
        if (!JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo().equals(jobName)) {
            return registeredSteps;
        }

        List<String> expectedSteps = getExpectedSteps(jobExecution);
        return mergeWithPendingSteps(registeredSteps, expectedSteps);
    }

    /**
     * Identifica a lista de etapas esperadas para execução baseada nos parâmetros iniciais.
     * Analisa se o processamento refere-se ao mês de janeiro (que possui etapas iniciais base)
     * e compila a lista completa de etapas ativas.
     * 
     * @param jobExecution Instância da execução do job.
     * @return Lista de strings contendo os nomes das etapas esperadas.
     */
    public List<String> getExpectedSteps(JobExecution jobExecution) {

        // January is judged in the JVM default time zone; a missing dataInicial parameter counts
        // as not January.
        Date dataInicial = jobExecution.getJobParameters().getDate("dataInicial");
        boolean isJaneiro = dataInicial != null &&
                Month.JANUARY == dataInicial.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getMonth();

        List<String> steps = new ArrayList<>();
        // Implantation steps go first, so in January the list holds 16 names and otherwise only
        // the 14 monthly ones.
        if (isJaneiro) {
            steps.addAll(STEPS_IMPLANTACAO);
        }
        steps.addAll(STEPS_MENSAL);
        // Wrapped read-only, so callers cannot change the expected order.
        return Collections.unmodifiableList(steps);
    }

    public Optional<MovimentacaoMensalProgressDTO> findProgressByExecutionId(Long executionId) {
        // A stored snapshot is returned without consulting the job repository.
        Optional<MovimentacaoMensalProgressDTO> snapshot = simamProgressSnapshotService.findByExecutionId(executionId);
        if (snapshot.isPresent()) {
            return snapshot;
        }

        // On a miss the progress is rebuilt and saved, so the next call for the same id can be
        // served from the snapshot; an empty result is not saved.
        Optional<MovimentacaoMensalProgressDTO> fallback = buildProgressFromJobExecution(executionId);
        fallback.ifPresent(simamProgressSnapshotService::save);
        return fallback;
    }

    private Optional<MovimentacaoMensalProgressDTO> buildProgressFromJobExecution(Long executionId) {
        JobExecution jobExecution = jobExplorer.getJobExecution(executionId);
        if (jobExecution == null) {
            return Optional.empty();
        }

        if (!JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo().equals(jobExecution.getJobInstance().getJobName())) {
            return Optional.empty();
        }

        // Copied into a list so it can be streamed twice below; without any step executions there
        // is nothing to report.
        List<StepExecution> steps = new ArrayList<>(jobExecution.getStepExecutions());
        if (steps.isEmpty()) {
            return Optional.empty();
        }

        // Picks the running step with the highest id, or the highest-id step of any status when
        // none is running; steps with a null id rank above all others. The list is non-empty here,
        // so the fallback max yields a step.
        StepExecution currentStep = steps.stream()
                .filter(s -> isRunningStatus(s.getStatus()))
                .max(Comparator.comparing(StepExecution::getId, Comparator.nullsLast(Long::compareTo)))
                .orElseGet(() -> steps.stream()
                        .max(Comparator.comparing(StepExecution::getId, Comparator.nullsLast(Long::compareTo)))
                        .orElse(null));

        // Example: with 5 completed steps and the sixth STARTED, stepNumero is 6 out of 14; the
        // min keeps it from passing totalSteps when more steps complete than expected.
        int totalSteps = getExpectedSteps(jobExecution).size();
        int completedSteps = (int) steps.stream().filter(s -> s.getStatus() == BatchStatus.COMPLETED).count();
        int stepNumero = Math.min(completedSteps + (isRunningStatus(currentStep.getStatus()) ? 1 : 0), totalSteps);
        NotificationStatus notificationStatus = mapJobStatus(jobExecution.getStatus());

        return Optional.of(MovimentacaoMensalProgressDTO.builder()
                .executionId(executionId)
                .jobType(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .status(notificationStatus)
                .stepAtual(currentStep.getStepName())
                .stepStatus(currentStep.getStatus().name())
                .stepNumero(stepNumero)
                .completedSteps(completedSteps)
                .totalSteps(totalSteps)
                .readCount((long) currentStep.getReadCount())
                .writeCount((long) currentStep.getWriteCount())
                .totalItems(BatchService.parseTotalCount(currentStep.getExecutionContext().get("totalItems")))
                .stepStartedAt(Optional.ofNullable(currentStep.getStartTime()).map(Date::getTime).orElse(null))
                .updatedAt(System.currentTimeMillis())
                .mensagemErro(resolveFallbackErrorMessage(notificationStatus, currentStep))
                .build());
    }

    public Page<SimamGeracaoHistoricoDTO> findSimamGeracoes(String search, Long entidade, Pageable pageable) {
        // Each row on the returned page gets its totalSteps set in place before the page is
        // returned.
        Page<SimamGeracaoHistoricoDTO> page = batchRepository.findSimamGeracoes(search, entidade, pageable);
        page.getContent().forEach(this::enrichWithTotalSteps);
        return page;
    }

    public Optional<SimamGeracaoHistoricoDTO> findUltimaCargaFinalizada(Long entidade) {
        // Narrows the search to completed runs and asks for a one-row page; the result is empty
        // when none match.
        final Page<SimamGeracaoHistoricoDTO> page = batchRepository.findSimamGeracoes(
                "status==" + BatchStatus.COMPLETED.name(),
                entidade,
                PageRequest.of(0, 1)
        );
        return page.getContent().stream().findFirst();
    }

    private void enrichWithTotalSteps(SimamGeracaoHistoricoDTO dto) {
        // Uses the stored competencia rather than job parameters: 1 gives 16 steps, any other
        // value or null gives 14, matching getExpectedSteps.
        boolean isJaneiro = dto.getCompetencia() != null
            && dto.getCompetencia().intValue() == Month.JANUARY.getValue();
        int total = STEPS_MENSAL.size() + (isJaneiro ? STEPS_IMPLANTACAO.size() : 0);
        dto.setTotalSteps(total);
    }

    private List<StepExecutionDTO> mergeWithPendingSteps(List<StepExecutionDTO> registered, List<String> expectedSteps) {
        // Indexes registered steps by name in their original order; when a name repeats, the later
        // entry wins.
        Map<String, StepExecutionDTO> registeredByName = registered.stream()
                .collect(Collectors.toMap(StepExecutionDTO::getStepName, Function.identity(), (a, b) -> b, LinkedHashMap::new));

        List<StepExecutionDTO> result = new ArrayList<>();
        // Each expected name is removed as it is matched, so the map ends up holding only steps
        // outside the expected list, which are appended after it. Example: registered
        // [lancamentoCreditoStep, extraStep] against the 14 monthly names gives
        // lancamentoCreditoStep, 13 PENDING entries, then extraStep.
        for (String stepName : expectedSteps) {
            result.add(Optional.ofNullable(registeredByName.remove(stepName))
                    .orElseGet(() -> createPending(stepName)));
        }
        result.addAll(registeredByName.values());
        return result;
    }

    private StepExecutionDTO createPending(String stepName) {
        // Only name and status are set; other fields keep their defaults.
        StepExecutionDTO pending = new StepExecutionDTO();
        pending.setStepName(stepName);
        pending.setStatus(STEP_STATUS_PENDING);
        return pending;
    }

    private boolean isRunningStatus(BatchStatus status) {
        // STOPPING counts as running, so a step being stopped is still chosen as the current step
        // and adds one to stepNumero.
        return status == BatchStatus.STARTED || status == BatchStatus.STARTING || status == BatchStatus.STOPPING;
    }

    private NotificationStatus mapJobStatus(BatchStatus status) {
        // COMPLETED maps to SUCCESS; FAILED, ABANDONED and STOPPED map to ERROR; every other
        // status, such as STARTED or UNKNOWN, maps to PROGRESS.
        if (status == BatchStatus.COMPLETED) {
            return NotificationStatus.SUCCESS;
        }
        if (status == BatchStatus.FAILED || status == BatchStatus.ABANDONED || status == BatchStatus.STOPPED) {
            return NotificationStatus.ERROR;
        }
        return NotificationStatus.PROGRESS;
    }

    private String resolveFallbackErrorMessage(NotificationStatus status, StepExecution stepExecution) {
        // A message is produced only for failed jobs that have a step to describe.
        if (status != NotificationStatus.ERROR || stepExecution == null) {
            return null;
        }

        // Order of preference: a non-blank exit description, then the non-blank message of the
        // first failure exception, then a generic text naming the step.
        String exitDescription = Optional.ofNullable(stepExecution.getExitStatus().getExitDescription())
                .filter(desc -> !desc.isBlank())
                .orElse(null);
        if (exitDescription != null) {
            return exitDescription;
        }

        if (!stepExecution.getFailureExceptions().isEmpty()) {
            final Throwable ex = stepExecution.getFailureExceptions().getFirst();
            if (ex != null && ex.getMessage() != null && !ex.getMessage().isBlank()) {
                return ex.getMessage();
            }
        }

        return String.format("Etapa %s com erro no processamento.", stepExecution.getStepName());
    }
}
