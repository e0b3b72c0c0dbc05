/*
 * Lists BB Pay payments for a set of query filters and records each attempt in an
 * IntegracaoBoletoPixLog. listarPagamentos builds the log, OAuth data and certificate, then sends
 * a GET to the pagamentos resource through BbUtilsService.executarRequisicaoBB with the
 * BOLETO_HIBRIDO operation. It maps the returned JSON to PagamentoBBPayResponseDTO. The raw
 * response or the error description is stored on the log, which is saved in the finally block
 * inside its own REQUIRES_NEW transaction.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.CertificadoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayErrorResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class ConsultaPagamentoBBPayService {

    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW suspends any surrounding transaction, so the log row is committed even when the
     * caller's transaction later rolls back.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final BbUtilsService bbUtilsService;

    private static final String URL_BBPAY_PAGAMENTOS = "pagamentos";

    private BbOauth oAauth;

    public PagamentoBBPayResponseDTO listarPagamentos(Map<String, Object> queryMap) {
        // These three steps run before the try, so a RestException from a missing parameter
        // propagates without reaching finally, and no log is saved for that call.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = iniciarLog();
        oAauth = criarBBOauth();
        CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();

        try {
            ObjectMapper mapper = new ObjectMapper();
            String urlPagamento = montarUrlPagamento(queryMap);
            JsonNode responseConsulta = bbUtilsService.executarRequisicaoBB(HttpMethod.GET, urlPagamento, null,
                    certificadoBBDTO, IntegracaoTokenOperation.BOLETO_HIBRIDO);
            // The raw JSON is stored before conversion, so it is kept even if treeToValue fails
            // and the generic catch records the mapping error.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(responseConsulta));
            return mapper.treeToValue(responseConsulta, PagamentoBBPayResponseDTO.class);
        } catch (RestException e) {
            // Uses the same fallback as BbUtilsService.tratarErrosBBPay: the parsed error list
            // when available, otherwise the raw message, which is also kept as the log's response.
            PagamentoBBPayErrorResponseDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), PagamentoBBPayErrorResponseDTO.class);
            String descricaoErros = Optional.ofNullable(dtoErros)
                    .filter(PagamentoBBPayErrorResponseDTO::hasErro)
                    .map(PagamentoBBPayErrorResponseDTO::getErrosConcatenado)
                    .orElse(e.getMessage());
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(descricaoErros);
            throw new RestException(e.getStatus(), "Erro na busca da solicitacao: " + descricaoErros, e);
        } catch (Exception e) {
            log.error("Erro ao listar os pagamentos do BBPAY: {}", e);
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    /**
     * Save failures are logged and swallowed; an exception thrown here from the finally block
     * would replace the result or exception already produced by listarPagamentos.
     */
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
        try {
            transactionTemplate.execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private IntegracaoBoletoPixLog iniciarLog() {
        // The integration time is taken when the call starts, before the token request, not when
        // the log is saved.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PAGAMENTO_BBPAY);
        integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
        return integracaoBoletoPixLog;
    }

    /**
     * Reads the URL and the BB Pay client id and secret straight from general parameters, so each
     * missing value raises RestException 400; no convenio or idConvenio is set.
     */
    private BbOauth criarBBOauth() {
        return BbOauth.builder()
                .url(bbUtilsService.getParametro(ParametroGeralEnum.BOLETO_BB_OAUTH_URL))
                .clientId(bbUtilsService.getParametro(ParametroGeralEnum.BOLETO_BB_PAY_CLIENTID))
                .clientSecret(bbUtilsService.getParametro(ParametroGeralEnum.BOLETO_BB_PAY_CLIENTSECRET))
                .scope(BbUtilsService.BBPAY_SCOPE)
                .codBanco(Banco.CODIGO_BANCO_BRASIL)
                .operacaoBanco(IntegracaoTokenOperation.BOLETO_HIBRIDO)
                .build();
    }

    /**
     * Delegates to montarUrlBbPay with the fixed pagamentos resource, so the final URL carries the
     * dev app key ahead of the caller's filters.
     */
    private String montarUrlPagamento(Map<String, Object> queryMap) {
        String urlPagamento = URL_BBPAY_PAGAMENTOS;
        return bbUtilsService.montarUrlBbPay(urlPagamento, queryMap);
    }

}
