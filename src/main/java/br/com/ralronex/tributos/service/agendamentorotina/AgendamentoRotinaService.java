/*
 * CRUD service for scheduled routines that keeps an external cron scheduler in step with the
 * database. After each save it registers the routine's job or removes it, depending on the active
 * flag, and after a delete it removes the job. The registered job calls back this application's
 * execute endpoint with PUT, which reaches executarRotina. That method dispatches the routine to
 * the first executor that accepts it. findByUltimaExportacao lists the files from the routine's
 * latest export batch, each with a signed download URL.
 */
package br.com.ralronex.tributos.service.agendamentorotina;

import br.com.ralronex.agendamento.client.AgendamentoFeignClient;
import br.com.ralronex.agendamento.client.dto.AgendamentoDTO;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotinaExportacao;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.AgendamentoRotinaExportacaoDTO;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaExportacaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutor;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.AmbienteUtils;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.hibernate.Hibernate;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class AgendamentoRotinaService extends CrudService<AgendamentoRotina, Long> {

    /**
     * Job id built from the routine id. Activation and deactivation use the same format, so
     * deleteById removes exactly the job that create registered.
     */
    private final String AGENDAMENTO_ID_MASK = "agendamentorotina-%s";

    /**
     * Optional so the service runs without a scheduler client. Every call goes through ifPresent,
     * and scheduler sync is silently skipped when the client is absent.
     */
    private final Optional<AgendamentoFeignClient> agendamentoFeignClient;

    private final ConfigurableEnvironment configurableEnvironment;

    /**
     * Executors are tried in list order, so when several accept a routine the earliest one runs.
     */
    private final List<AgendamentoRotinaExecutor> execucaoServices;

    private final AgendamentoRotinaExportacaoRepository agendamentoRotinaExportacaoRepository;

    private final ArquivoClientMinioResolver arquivoClientMinioResolver;

    public void executarRotina(final Long idAgendamento) {
        // An unknown id raises RestException with NO_CONTENT. An inactive routine is loaded but
        // nothing is executed.
        final AgendamentoRotina agendamento = findById(idAgendamento).orElseThrow(() -> new RestException(HttpStatus.NO_CONTENT, "Não encontrado agendamento com id " + idAgendamento));
        if (agendamento.isAtivo()) {
            // Loads the parameter collection if Hibernate holds it lazily, so the executor can
            // read it.
            Hibernate.initialize(agendamento.getParametros());
            getExecutor(agendamento).execute(agendamento);
        }
    }

    @Override
    public void beforeSave(final AgendamentoRotina agendamentoRotina, final Authentication authentication) {
        // Records the current user under "usuario" only when the key is missing, so a value
        // already supplied is kept.
        agendamentoRotina.getParametros().putIfAbsent("usuario", SecurityUtils.getUserAise());
    }

    @Override
    public void afterSave(final AgendamentoRotina agendamentoRotina, final Authentication authentication) {
        // Saving a routine with ativo turned off removes its job, which stops further scheduled
        // calls.
        if (agendamentoRotina.isAtivo()) {
            ativarAgendamento(agendamentoRotina);
        } else {
            desativarAgendamento(agendamentoRotina);
        }
        super.afterSave(agendamentoRotina, authentication);
    }

    @Override
    public void afterDelete(final AgendamentoRotina agendamentoRotina, final Authentication authentication) {
        desativarAgendamento(agendamentoRotina);
        super.afterDelete(agendamentoRotina, authentication);
    }


    private void ativarAgendamento(final AgendamentoRotina agendamentoRotina) {
        // For routine 7 this gives the id "agendamentorotina-7" and a URL ending in
        // "/api/agendamento-rotina/7/executar" under the current base URL.
        final String id = String.format(AGENDAMENTO_ID_MASK, agendamentoRotina.getId());
        final String url = String.format(
                "%s/api/agendamento-rotina/%s/executar",
                AmbienteUtils.getCurrentURL(configurableEnvironment),
                agendamentoRotina.getId()
        );
        AgendamentoDTO agendamentoDTO = new AgendamentoDTO();
        // The tenant comes from the current context, so the scheduler keeps the job under the
        // tenant that saved the routine.
        agendamentoDTO.setTenant(TenantContextHolder.getCurrentTenantId());
        agendamentoDTO.setCron(agendamentoRotina.getCron());
        agendamentoDTO.setHttpMethod(HttpMethod.PUT);
        agendamentoDTO.setId(id);
        agendamentoDTO.setUrl(url);

        agendamentoFeignClient.ifPresent(client -> client.create(agendamentoDTO));
    }

    private void desativarAgendamento(final AgendamentoRotina agendamentoRotina) {
        // Uses the same tenant and id scheme as ativarAgendamento, so the delete targets the
        // registered job.
        final String tenantId = TenantContextHolder.getCurrentTenantId();
        final String id = String.format(AGENDAMENTO_ID_MASK, agendamentoRotina.getId());

        agendamentoFeignClient.ifPresent(client -> client.deleteById(tenantId, id));
    }

    private AgendamentoRotinaExecutor getExecutor(final AgendamentoRotina agendamentoRotina) {
        // When no executor accepts the routine, the call fails with BAD_REQUEST naming the
        // routine.
        return execucaoServices.stream().filter(e -> e.accept(agendamentoRotina))
                .findFirst()
                .orElseThrow(() -> new RestException(HttpStatus.BAD_REQUEST, String.format("Não implementado execução para a rotina %s", agendamentoRotina.getRotina().toString())));
    }

    public List<AgendamentoRotinaExportacaoDTO> findByUltimaExportacao(final AgendamentoRotina agendamentoRotina) {
        // First finds the routine's most recent export job execution, then only the exports tied
        // to that execution.
        final BatchJobExecution lastJobAgendamentoExportacao = agendamentoRotinaExportacaoRepository.getLastJobAgendamentoExportacao(agendamentoRotina);
        final List<AgendamentoRotinaExportacao> exportacoes = agendamentoRotinaExportacaoRepository.findByAgendamentoRotinaAndBatchJobExportacao(agendamentoRotina, lastJobAgendamentoExportacao);

        return exportacoes.stream().map(exp -> {
            // Requests one signed URL per export from the temporary file client, under the current
            // tenant and the export's path and file name.
            final ArquivoUrl arquivoUrl = arquivoClientMinioResolver
                    .getArquivoClientTemp()
                    .gerarUrlParaGet(ArquivoDownloadRequest
                            .create(Tenant.create(TenantContextHolder.getCurrentTenantId()), exp.getFullPath(), null, null, exp.getNomeArquivo()));
            return AgendamentoRotinaExportacaoDTO.from(exp, arquivoUrl.getUrlAssinada());
        }).toList();
    }
}
