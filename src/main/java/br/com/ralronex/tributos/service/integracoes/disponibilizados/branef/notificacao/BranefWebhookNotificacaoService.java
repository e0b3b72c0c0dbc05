/*
 * Publishes, and later delivers, a notification that a boleto payment was made, but only for
 * boletos that have a BRANEF control record. publicarNotificacao runs several checks: the tenant's
 * feature toggle, the entity's configuration, that a control record exists, and that its status is
 * not ENVIADO. If all pass, it puts a snapshot payload on the outbox. processar later receives
 * that payload and reloads the control by id. It then builds the nested JSON body and POSTs it
 * through the audit wrapper, retrying with a growing wait. The control entity is the only shared
 * state: both phases skip it once ENVIADO, and only processar writes its status, attempt count,
 * timestamp and last response.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.audit.domain.AuditServicoExternoConfig;
import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.integracaobranef.BranefWebhookControle;
import br.com.ralronex.tributos.dto.integracaobranef.BranefCredenciaisDTO;
import br.com.ralronex.tributos.dto.integracaobranef.BranefPagamentoConfirmadoPayload;
import br.com.ralronex.tributos.dto.integracaobranef.webhook.BranefBillCompanyPayloadDTO;
import br.com.ralronex.tributos.dto.integracaobranef.webhook.BranefBillPaymentInfoPayloadDTO;
import br.com.ralronex.tributos.dto.integracaobranef.webhook.BranefBillPaymentWebhookPayloadDTO;
import br.com.ralronex.tributos.dto.integracaobranef.webhook.BranefBillValuesPayloadDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.enums.auditoria.TipoServicoExterno;
import br.com.ralronex.tributos.enums.branef.StatusEnvioBranefEnum;
import br.com.ralronex.tributos.repository.integracaobranef.BranefWebhookControleRepository;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * Notifica a BRANEF de pagamentos de boletos seus via Bill Webhooks.
 * Só atua quando o boleto quitado é um débito da BRANEF (há controle na base)
 * e a entidade está configurada em {@link BranefConfiguracaoService}.
 *
 * <p>Esta classe publica no Outbox ({@link #publicarNotificacao(Pagamento)}) e o envio
 * HTTP ocorre em {@link #processar(BranefPagamentoConfirmadoPayload)}, com novas
 * tentativas e espera entre elas. Marca ENVIADO no sucesso e ERRO após esgotar as
 * tentativas.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class BranefWebhookNotificacaoService {

    private static final String STATUS_PAGO = "Paid";
    private static final String CANAL_PAGAMENTO = "Ralronex";
    private static final String RESPOSTA_OK = "OK";
    /**
     * Upper bound on the text stored as the last response; truncar cuts error messages to this
     * many characters.
     */
    private static final int MAX_TAMANHO_ULTIMA_RESPOSTA = 2000;

    /**
     * Appended as-is to the urlBase from the entity's credentials, with no slash handling between
     * them.
     */
    private static final String CAMINHO_BILL_PAYMENT = "/api/v1/bill/webhooks/bill-payment";
    private static final String HEADER_WEBHOOK_DELIVERY = "X-Webhook-Delivery";
    private static final String HEADER_WEBHOOK_TIMESTAMP = "X-Webhook-Timestamp";
    /**
     * Both timeouts apply to each attempt separately. One attempt can block up to 5 s to connect
     * plus 30 s waiting for data, before the retry wait is added.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final BranefWebhookControleRepository branefWebhookControleRepository;
    private final AutenticacaoBranefService autenticacaoBranefService;
    private final ServicoExternoAuditoriaWrapper auditoriaWrapper;
    private final BranefConfiguracaoService branefConfiguracaoService;
    private final FeatureToggleClient featureToggleClient;
    private final Publisher publisher;

    /**
     * Publica no Outbox a notificação do pagamento. A montagem e o envio HTTP
     * ocorrem em {@link #processar(BranefPagamentoConfirmadoPayload)}. Não propaga
     * exceção. Só publica quando a feature toggle está habilitada.
     */
    public void publicarNotificacao(Pagamento pagamento) {
        // These two checks sit outside the try block below. Only the work from the boleto lookup
        // onward is wrapped by its catch.
        if (!isFeatureHabilitada()) {
            log.debug("Notificação BRANEF desabilitada (feature toggle), pagamento {} não será notificado", pagamento.getId());
            return;
        }
        if (!branefConfiguracaoService.isConfigurado(pagamento.getId().getEntidade())) {
            log.warn("Configuração da BRANEF ausente/incompleta para a entidade {}, notificação do pagamento {} não será publicada",
                    pagamento.getId().getEntidade(), pagamento.getId());
            return;
        }

        // Any exception from here on is logged and swallowed, including one raised while walking
        // from pagamento to its boleto, so the caller does not see it.
        try {
            Bloqueto boleto = pagamento.getPagamentoBoleto().getBoleto();
            Optional<BranefWebhookControle> controleOpt = branefWebhookControleRepository.findByBoleto_Id(boleto.getId());
            // A missing control record means the boleto was not issued for a BRANEF debt. Nothing
            // is published and nothing is written.
            if (controleOpt.isEmpty()) {
                log.debug("Boleto {} não é um débito da BRANEF, notificação não será publicada", boleto.getId());
                return;
            }

            BranefWebhookControle controle = controleOpt.get();
            // The first duplicate guard. processar checks again because the status can change
            // between publishing and consuming the message.
            if (StatusEnvioBranefEnum.ENVIADO.equals(controle.getStatusEnvio())) {
                log.info("Controle BRANEF {} (boleto {}) já foi enviado com sucesso, notificação não será publicada novamente",
                        controle.getId(), boleto.getId());
                return;
            }

            // The payload is a value snapshot taken now. processar builds the HTTP body only from
            // it and rereads nothing but the control's status and entity.
            publisher.publish(OutboxActions.CREATED, montarPayload(controle, boleto, pagamento));
            log.info("Notificação BRANEF publicada na fila para o controle {} (boleto {})", controle.getId(), boleto.getId());
        } catch (Exception e) {
            log.error("Falha ao publicar notificação de pagamento BRANEF para o pagamento {}", pagamento.getId(), e);
        }
    }

    private BranefPagamentoConfirmadoPayload montarPayload(BranefWebhookControle controle, Bloqueto boleto,
                                                            Pagamento pagamento) {
        Pessoa pessoa = controle.getDebito().getCadastroGeral().getPessoa();
        // Any type other than FISICA, including a null type, puts the document number in the CNPJ
        // slot. For example, a FISICA person gives (cnpj=null, cpf=doc), while a JURIDICA person
        // gives (cnpj=doc, cpf=null).
        boolean pessoaFisica = TipoPessoa.FISICA.equals(pessoa.getTipoPessoa());

        return new BranefPagamentoConfirmadoPayload(
                controle.getId(),
                controle.getEntidade(),
                pessoaFisica ? null : pessoa.getCnpjCpf(),
                pessoaFisica ? pessoa.getCnpjCpf() : null,
                pessoa.getNome(),
                String.valueOf(boleto.getId()),
                controle.getValorPrincipal(),
                pagamento.getValorPago(),
                boleto.getDataVencimento(),
                pagamento.getDataPagamento(),
                boleto.getNossoNumero()
        );
    }

    private boolean isFeatureHabilitada() {
        return featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.BRANEF_WEBHOOK_NOTIFICACAO.name());
    }

    /**
     * Processa uma notificação de pagamento confirmado: envia à BRANEF e atualiza o
     * controle, ignorando controles já enviados. Não propaga exceção.
     */
    @Transactional
    public void processar(BranefPagamentoConfirmadoPayload payload) {
        try {
            // An unknown id, or a control already ENVIADO, ends here silently: no log, no write.
            branefWebhookControleRepository.findById(payload.getIdControle())
                    .filter(controle -> !StatusEnvioBranefEnum.ENVIADO.equals(controle.getStatusEnvio()))
                    .ifPresent(controle -> notificarComRetry(controle, payload));
        } catch (Exception e) {
            log.error("Falha inesperada ao processar notificação BRANEF (controle {})", payload.getIdControle(), e);
        }
    }

    /**
     * Tenta notificar a BRANEF sobre o pagamento confirmado com política de retry:
     * espera crescente (1s, 2s, 3s, ...) e até o máximo de tentativas das credenciais
     * da entidade. Marca ENVIADO no sucesso ou ERRO após esgotar as tentativas.
     */
    private void notificarComRetry(BranefWebhookControle controle, BranefPagamentoConfirmadoPayload payload) {
        final BranefCredenciaisDTO credenciais;
        // A credentials failure marks the control as ERRO with 0 attempts. No HTTP request is
        // made.
        try {
            credenciais = branefConfiguracaoService.getCredenciais(controle.getEntidade());
        } catch (Exception e) {
            log.error("Configuração da BRANEF ausente/incompleta para a entidade {} (controle {})", controle.getEntidade(), controle.getId(), e);
            marcarErro(controle, 0, e);
            return;
        }
        // With a value of zero or less, the loop body never runs, and the control keeps its
        // current status.
        final int maxTentativas = credenciais.maxTentativasWebhook();
        final String urlBase = credenciais.urlBase();
        final BranefBillPaymentWebhookPayloadDTO body = montarBody(payload);

        for (int tentativa = 1; tentativa <= maxTentativas; tentativa++) {
            try {
                // The token is requested inside each attempt, so a failure to get a token counts
                // as a failed attempt and triggers the retry wait.
                String token = autenticacaoBranefService.obterTokenValido(controle.getEntidade());
                enviarNotificacaoPagamento(urlBase, token, body);
                // quantidadeTentativas records the number of the attempt that succeeded. For
                // example, success on the second try stores 2.
                marcarSucesso(controle, tentativa);
                return;
            } catch (Exception e) {
                log.warn("Falha ao notificar BRANEF (controle {}, tentativa {}/{})", controle.getId(), tentativa, maxTentativas, e);
                // The last attempt records ERRO and returns without waiting. With maxTentativas 3,
                // the sequence is: fail, wait 1 s, fail, wait 2 s, fail, ERRO with count 3. That
                // is 3 s of waiting in total.
                if (tentativa == maxTentativas) {
                    marcarErro(controle, tentativa, e);
                    return;
                }
                // The thread sleeps while still inside the @Transactional processar call.
                aguardarBackoff(tentativa);
            }
        }
    }

    /**
     * POST do JSON do pagamento em {@code {urlBase}/api/v1/bill/webhooks/bill-payment}
     * com Bearer token e os headers {@code X-Webhook-Delivery} (UUID por tentativa) e
     * {@code X-Webhook-Timestamp}. O envio é executado dentro do
     * {@link ServicoExternoAuditoriaWrapper} para registrar o log de auditoria do
     * serviço externo.
     */
    private void enviarNotificacaoPagamento(String urlBase, String token, BranefBillPaymentWebhookPayloadDTO payload) {
        String url = urlBase + CAMINHO_BILL_PAYMENT;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(token);
        // A new UUID is generated on each call. Every retry therefore carries a different delivery
        // id, while the body stays the same object.
        headers.set(HEADER_WEBHOOK_DELIVERY, UUID.randomUUID().toString());
        headers.set(HEADER_WEBHOOK_TIMESTAMP, Instant.now().toString());
        HttpEntity<BranefBillPaymentWebhookPayloadDTO> entity = new HttpEntity<>(payload, headers);

        // The response body is never read. Success means exchange returned without throwing. With
        // RestTemplate's default error handler, a 4xx or 5xx status throws and counts as a failed
        // attempt.
        auditoriaWrapper.executarComAuditoria(
                auditoriaConfig(url, payload),
                () -> {
                    // A new RestTemplate with the fixed timeouts is built for each attempt.
                    RestTemplate restTemplate = criarRestTemplate();
                    return restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
                }
        );
    }

    /**
     * The full webhook body is passed as the audit record's request parameters.
     */
    private AuditServicoExternoConfig auditoriaConfig(String url, BranefBillPaymentWebhookPayloadDTO payload) {
        return AuditServicoExternoConfig.builder()
                .servico(TipoServicoExterno.BRANEF.name())
                .operacao("Notificação BillWebhooks BRANEF")
                .endpointUrl(url)
                .metodoHttp(HttpMethod.POST)
                .parametrosConsulta(payload)
                .build();
    }

    private void marcarSucesso(BranefWebhookControle controle, int tentativa) {
        controle.setStatusEnvio(StatusEnvioBranefEnum.ENVIADO);
        controle.setQuantidadeTentativas(tentativa);
        controle.setDataUltimaTentativa(LocalDateTime.now());
        // On success, the stored last response is the fixed text OK, not what the server returned.
        controle.setUltimaResposta(RESPOSTA_OK);
        branefWebhookControleRepository.save(controle);
    }

    private void marcarErro(BranefWebhookControle controle, int tentativa, Exception e) {
        controle.setStatusEnvio(StatusEnvioBranefEnum.ERRO);
        controle.setQuantidadeTentativas(tentativa);
        controle.setDataUltimaTentativa(LocalDateTime.now());
        // The exception message is stored truncated. When the message is null, the text from
        // truncar is stored instead.
        controle.setUltimaResposta(truncar(e.getMessage()));
        branefWebhookControleRepository.save(controle);
    }

    private String truncar(String mensagem) {
        // For example, a 2500-character message keeps its first 2000 characters, and a
        // 120-character message is kept whole.
        if (mensagem == null) {
            return "Erro desconhecido";
        }
        return mensagem.length() > MAX_TAMANHO_ULTIMA_RESPOSTA
                ? mensagem.substring(0, MAX_TAMANHO_ULTIMA_RESPOSTA)
                : mensagem;
    }

    private void aguardarBackoff(int tentativa) {
        try {
            // The wait grows linearly: 1000 ms times the number of the attempt that just failed,
            // so 1 s after attempt 1 and 2 s after attempt 2.
            Thread.sleep(1000L * tentativa);
        } catch (InterruptedException ie) {
            // The interrupt flag is restored, not cleared. Later Thread.sleep calls then throw at
            // once, so the remaining attempts run with no wait between them.
            Thread.currentThread().interrupt();
        }
    }

    /** Monta o JSON aninhado (billValues / paymentInfo) para o Bill Webhooks. */
    private BranefBillPaymentWebhookPayloadDTO montarBody(BranefPagamentoConfirmadoPayload payload) {
        BranefBillValuesPayloadDTO billValues = new BranefBillValuesPayloadDTO();
        billValues.setReferenceId(payload.getReferenceId());
        billValues.setValorOriginal(payload.getValorOriginal());
        billValues.setValorPago(payload.getValorPago());
        // Dates are sent as their toString form, and a null date stays null in the JSON.
        billValues.setDataVencimento(Optional.ofNullable(payload.getDataVencimento()).map(Object::toString).orElse(null));

        BranefBillPaymentInfoPayloadDTO paymentInfo = new BranefBillPaymentInfoPayloadDTO();
        paymentInfo.setDataPagamento(Optional.ofNullable(payload.getDataPagamento()).map(Object::toString).orElse(null));
        paymentInfo.setCanalPagamento(CANAL_PAGAMENTO);
        // The nsu field is filled from the boleto's nossoNumero.
        paymentInfo.setNsu(payload.getNossoNumero());

        BranefBillPaymentWebhookPayloadDTO body = new BranefBillPaymentWebhookPayloadDTO();
        // Only one of cnpj or cpf is non-null, as set by montarPayload's person-type choice.
        body.setCompany(BranefBillCompanyPayloadDTO.of(payload.getCnpj(), payload.getCpf(), payload.getRazaoSocial()));
        body.setBillValues(billValues);
        body.setStatus(STATUS_PAGO);
        body.setPaymentInfo(paymentInfo);
        return body;
    }

    /**
     * Cria o {@link RestTemplate} usado no POST da notificação.
     */
    RestTemplate criarRestTemplate() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Timeouts are in milliseconds, taken from the constants above.
        requestFactory.setConnectTimeout(CONNECT_TIMEOUT_MS);
        requestFactory.setReadTimeout(READ_TIMEOUT_MS);
        return new RestTemplate(requestFactory);
    }

}
