/*
 * Launches the lot readjustment batch job for one installment readjustment lot, after making sure
 * a monetary update record exists for that lot. startJob first calls createAtualizacaoMonetaria,
 * which looks up the record or saves a new one. Only then does it build job parameters from the
 * lot id, the record id and the current time, and hand them to the JobLauncher. The job bean is
 * chosen by qualifier. The record lookup also depends on the principal entity that ContextService
 * returns at call time.
 */
package br.com.ralronex.tributos.service.parcelametoreajuste;

import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;
import br.com.ralronex.tributos.repository.parcelamento.AtualizacaoMonetariaRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.Date;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class LoteReajusteParcelamentoJobStarter {

    private JobLauncher jobLauncher;
    private Job loteReajusteParcelamentoBatchJob;

    private final AtualizacaoMonetariaRepository atualizacaoMonetariaRepository;
    private final ContextService contextService;

    /**
     * The Job is injected by qualifier, so this starter launches the lot readjustment job even
     * when other Job beans exist in the context.
     */
    public LoteReajusteParcelamentoJobStarter(JobLauncher jobLauncher, @Qualifier("loteReajusteParcelamentoBatchJob")Job loteReajusteParcelamentoBatchJob, AtualizacaoMonetariaRepository atualizacaoMonetariaRepository, ContextService contextService) {
        this.jobLauncher = jobLauncher;
        this.loteReajusteParcelamentoBatchJob = loteReajusteParcelamentoBatchJob;
        this.atualizacaoMonetariaRepository = atualizacaoMonetariaRepository;
        this.contextService = contextService;
    }



    /**
     * The lot must already have an id, because that id becomes a job parameter; the result is
     * whatever JobExecution JobLauncher.run returns.
     */
    public JobExecution startJob(LoteParcelamentoReajuste loteParcelamentoReajuste) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        AtualizacaoMonetaria atualizacaoMonetaria = createAtualizacaoMonetaria(loteParcelamentoReajuste);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // Both ids are identifying parameters, so they form part of the job instance key.
        // Step-scoped beans such as the reader read them back through jobParameters.
        jobParametersBuilder.addLong("idLoteReajusteParcela", loteParcelamentoReajuste.getId(), true);
        jobParametersBuilder.addLong("idAtualizacaoMonetaria", atualizacaoMonetaria.getId(), true);
        // The current timestamp is identifying by default, so each call produces a different
        // parameter set and a new job instance. Relaunching a lot that ran before therefore does
        // not hit JobInstanceAlreadyCompleteException.
        jobParametersBuilder.addDate("date", new Date());

       return jobLauncher.run(loteReajusteParcelamentoBatchJob, jobParametersBuilder.toJobParameters());
    }

    /**
     * Find-or-create keyed by the principal entity, the year and month of the lot's creation date,
     * and the lot itself. For example, a lot created in March searches with mes 3. Calling again
     * for the same lot in the same entity reuses the saved record instead of adding a second one.
     */
    private AtualizacaoMonetaria createAtualizacaoMonetaria(LoteParcelamentoReajuste loteParcelamentoReajuste) {
        Optional<AtualizacaoMonetaria> atualizacaoMonetaria = atualizacaoMonetariaRepository.findByEntidadeAndAnoAndMesAndLoteParcelamentoReajuste(contextService.getEntidadePrincipal(),
                loteParcelamentoReajuste.getDataCriacao().getYear(),
                loteParcelamentoReajuste.getDataCriacao().getMonthValue(), loteParcelamentoReajuste);

        if(!atualizacaoMonetaria.isPresent()){
            log.info("Criando uma atualizacao monetaria para o lote : {}",loteParcelamentoReajuste.getId());
            AtualizacaoMonetaria atualizacaoMonetariaNew = new AtualizacaoMonetaria();
            atualizacaoMonetariaNew.setEntidade(contextService.getEntidadePrincipal());
            atualizacaoMonetariaNew.setData(loteParcelamentoReajuste.getDataCriacao());
            atualizacaoMonetariaNew.setAno(loteParcelamentoReajuste.getDataCriacao().getYear());
            atualizacaoMonetariaNew.setMes(loteParcelamentoReajuste.getDataCriacao().getMonthValue());
            atualizacaoMonetariaNew.setHora("");
            // New records are always typed ANUAL, and they copy the user and the note from the
            // lot.
            atualizacaoMonetariaNew.setTipo(TipoAtualizacaoMonetaria.ANUAL);
            atualizacaoMonetariaNew.setLoteParcelamentoReajuste(loteParcelamentoReajuste);
            atualizacaoMonetariaNew.setUsuario(loteParcelamentoReajuste.getUsuario());
            atualizacaoMonetariaNew.setObservacao(loteParcelamentoReajuste.getObservacao());
            return atualizacaoMonetariaRepository.save(atualizacaoMonetariaNew);
        }else {
            return atualizacaoMonetaria.get();
        }
    }



}
