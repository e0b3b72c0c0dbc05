/*
 * Routes Pix-payment operations for a Convenio to whichever injected IntegracaoPixPagoService
 * accepts it, after loading the Convenio and checking its flags. Each public method looks up the
 * Convenio by id and throws EloValidationException when it is absent. It then applies the gate for
 * that operation and delegates to the first service in the list whose accept returns true. Webhook
 * processing builds a log record up front, and when the Convenio is missing it saves that record
 * in its own REQUIRES_NEW transaction before throwing, so the record commits independently of the
 * caller's transaction. Certificate (JWKS) lookups pick from a separate list of
 * IntegracaoCertificadoWebHookService in the same first-match way.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CefJwksResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@Service
public class IntegracaoPixPagoContext {

    /**
     * Order matters: every lookup takes the first accepting service, so if two implementations
     * accept the same Convenio, the earlier one in the list always wins.
     */
    private final List<IntegracaoPixPagoService> services;
    private final ConvenioService convenioService;

    private final PlatformTransactionManager transactionManager;
    /**
     * Used only by saveLog, so saving a log suspends any surrounding transaction and commits on
     * its own.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final List<IntegracaoCertificadoWebHookService> servicesCertificado;

    public IntegracaoPixPagoContext(List<IntegracaoPixPagoService> services, ConvenioService convenioService, PlatformTransactionManager transactionManager,
            IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository, List<IntegracaoCertificadoWebHookService> servicesCertificado) {
        this.services = services;
        this.convenioService = convenioService;
        this.transactionManager = transactionManager;
        this.integracaoPixPagoLogRepository = integracaoPixPagoLogRepository;
        this.servicesCertificado = servicesCertificado;
    }

    public ImportacaoPixPagoResultadoDTO importar(ImportacaoPixPagoDTO params) {
        Convenio convenio = convenioService.findById(params.getConvenio())
            .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", params.getConvenio())));

        // Only an explicit TRUE blocks this path; false or null pass. The other import methods
        // reject only explicit FALSE, so a null flag lets a Convenio through both gates.
        if (Boolean.TRUE.equals(convenio.getImportaPagamentosViaApi())) {
            throw new EloValidationException(String.format("O convênio %d deve ser consultado via tela de Consulta de Pagamentos API.", params.getConvenio()));
        }

        IntegracaoPixPagoService service = services.stream()
            .filter(s -> s.accept(convenio))
            .findFirst()
            .orElseThrow(() -> new EloValidationException(String.format("Integração para buscar pix pagos para o convênio %d não implementada.", params.getConvenio())));

        return service.importarPixPago(convenio, params.getDataReferencia());
    }

    public SolicitacaoPagamentoDTO solicitarPagamento(ImportacaoPixPagoDTO params) {
        Convenio convenio = convenioService.findById(params.getConvenio())
            .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", params.getConvenio())));

        // This path needs the API flag to be anything other than FALSE, the reverse of the gate in
        // importar.
        validaSeImportaArquivoRetornoViaApi(convenio);

        IntegracaoPixPagoService service = services.stream()
            .filter(s -> s.accept(convenio))
            .findFirst()
            .orElseThrow(() -> new EloValidationException(String.format("Integração para buscar pix pagos para o convênio %d não implementada.", params.getConvenio())));

        return service.solicitarArquivoPagamento(convenio, params.getDataReferencia());
    }

    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(ImportacaoPixPagoDTO params) {
        Convenio convenio = convenioService.findById(params.getConvenio())
            .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", params.getConvenio())));

        validaSeImportaArquivoRetornoViaApi(convenio);

        IntegracaoPixPagoService service = services.stream()
            .filter(s -> s.accept(convenio))
            .findFirst()
            .orElseThrow(() -> new EloValidationException(String.format("Integração para buscar pix pagos para o convênio %d não implementada.", params.getConvenio())));

        // The request id from the parameters is handed through unchanged, together with the
        // reference date, to select which payment request to import.
        return service.importarSolicitacaoPagamento(convenio, params.getDataReferencia(), params.getIdSolicitacao());
    }

    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Long idConvenio) {
        Optional<Convenio> convenio = convenioService.findById(idConvenio);
        // The log is built before the Convenio is checked and always uses today as the reference
        // date, so even a missing-Convenio call leaves a dated entry.
        IntegracaoPixPagoLog integracaoPixPagoLog = buildLog(idConvenio, LocalDate.now());

        if(convenio.isEmpty()) {
            integracaoPixPagoLog.setErro(String.format("Convênio com id %d não encontrado", idConvenio));
            // saveLog swallows its own failures and returns null, so the validation exception
            // below is thrown whether or not the log was persisted.
            saveLog(integracaoPixPagoLog);
            throw new EloValidationException(String.format("Convênio com id %d não encontrado", idConvenio));
        }

        IntegracaoPixPagoService service = services.stream()
            .filter(s -> s.accept(convenio.get()))
            .findFirst()
            .orElseThrow(() -> new EloValidationException(String.format("Integração para receber pix pagos para o convênio %d não implementada.", convenio.get().getId())));

        log.debug("Serviço utilizado para processar o webhook do convenio {}: {}", idConvenio, service.getClass().getSimpleName());

        // The prepared but unsaved log is handed to the bank service, which decides what to record
        // and returns the log.
        return service.processarPixPagosWebHook(pixPagos, convenio.get(), integracaoPixPagoLog);
    }

    /**
     * Stamps the current time as the integration date and takes the user name from SecurityUtils
     * for the current request.
     */
    private IntegracaoPixPagoLog buildLog(Long idConvenio, LocalDate dataReferencia) {
        IntegracaoPixPagoLog log = new IntegracaoPixPagoLog();
        log.setConvenio(idConvenio);
        log.setDataIntegracao(LocalDateTime.now());
        log.setDataReferencia(dataReferencia);
        log.setUsuario(SecurityUtils.getUserName());
        return log;
    }

    /**
     * Returns the saved entity, or null after logging when anything in the new transaction throws.
     * Callers therefore never see a persistence error from here.
     */
    private IntegracaoPixPagoLog saveLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            return new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public void togglePixBoletoPagoWebhook(Long idConvenio) {
        Convenio convenio = convenioService.findById(idConvenio)
            .orElseThrow(() -> new EloValidationException("Convenio não encontrado."));

        validaUtilizacaoWebHook(convenio);

        // The bank-side toggle runs first, so if it throws, the local flag is neither flipped nor
        // saved.
        getPixPagoService(convenio).togglePixBoletoPagoWebhook(convenio);

        // Null counts as inactive: null or false becomes true, and true becomes false.
        convenio.setWebhookPixAtivo(!Boolean.TRUE.equals(convenio.getWebhookPixAtivo()));
        convenioService.save(convenio, null);
    }

    private void validaUtilizacaoWebHook(Convenio convenio) {
        if (!convenio.permiteWebhook()) {
            throw ConvenioBancoValidationException.convenioNaoPermiteAtivarWebhook();
        }
    }

    /**
     * Only an explicit FALSE is rejected; null passes.
     */
    private void validaSeImportaArquivoRetornoViaApi(Convenio convenio) {
        if (Boolean.FALSE.equals(convenio.getImportaPagamentosViaApi())) {
            throw new EloValidationException(String.format("Convênio Id %d não parametrizado para Importar Arquivo de Retorno via API.", convenio.getId()));
        }
    }

    /**
     * Same first-match rule as the other lookups, but the error message names the bank description
     * instead of the Convenio id.
     */
    private IntegracaoPixPagoService getPixPagoService(Convenio convenio) {
        return services.stream().filter(s -> s.accept(convenio)).findFirst()
            .orElseThrow(() -> new EloValidationException(String.format("Não foi implementado Webhook para o banco %s.", convenio.getBanco().getDescricao())));
    }

    public CefJwksResponseDTO consultarCertificadosWebHook(Long idConvenio) {
        Convenio convenio = convenioService.findById(idConvenio)
            .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", idConvenio)));

        IntegracaoCertificadoWebHookService service = servicesCertificado.stream()
            .filter(s -> Boolean.TRUE.equals(s.accept(convenio)))
            .findFirst()
            .orElseThrow(() -> new EloValidationException(String.format("Integração para consultar certificados (JWKS) via webhook não implementada para o banco %s.", convenio.getBanco().getDescricao())));

        log.debug("Serviço utilizado para consultar certificados do convenio {}: {}", idConvenio, service.getClass().getSimpleName());

        return service.getDadosCertificadoWebHook(convenio);
    }
}
