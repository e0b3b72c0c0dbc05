/*
 * Provides the shared plumbing for calls to the Delbank API. It builds request headers from a
 * configured API key and loads the current principal entity's certificate from its Pix parameters.
 * That certificate becomes a RestTemplate, and the service also looks up the Delbank CNAB 240
 * parameter and agreements and records failed calls in an integration log. The output of
 * getCertificado matches the three arguments of getRestTemplate, and criarHeaders supplies the
 * headers. When a call fails with a RestException, builderErrorRegistro parses the error text.
 * Missing data is reported as RestException or EloValidationException instead of returning null,
 * except for the optional certificate password and file name.
 */
package br.com.ralronex.tributos.service.integracaoboleto.delbank;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.CertificadoDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.ResponseErrorDelbankDTO;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class DelBankService {

    private final ObjectMapper mapper;
    private final ParametroGeralService parametroGeralService;
    private final ParametroCNAB240Repository parametroCNAB240Repository;
    private final BancoRepository bancoRepository;
    private final ConvenioService convenioService;
    private final ParametroPixRepository parametroPixRepository;
    private final ContextService contextService;

    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_JSON = MediaType.APPLICATION_JSON_VALUE;
    private static final String X_DELBANK_API_KEY = "x-delbank-api-key";

    /**
     * Returns null instead of failing when the text is not valid JSON for valueType, so callers
     * must treat null as an unstructured error; builderErrorRegistro relies on this to fall back
     * to status and message.
     */
    public <T> T converteErroResposta(String json, Class<T> valueType) {
        try {
            return mapper.readValue(json, valueType);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public HttpHeaders criarHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // getParametro throws before this header is set if the key is missing or empty, so no
        // headers are returned without an API key.
        headers.set(X_DELBANK_API_KEY, getParametro(ParametroGeralEnum.DELBANK_CHAVE_AUTENTICACAO));
        headers.set(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_JSON);
        return headers;
    }

    /**
     * Reads the value for the tax module. A parameter that exists but is null or empty gives a
     * 400, while one that cannot be found gives a 500 with the lookup's message.
     * StringUtils.isEmpty lets a value of only spaces through.
     */
    public String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (StringUtils.isEmpty(valor)) {
                throw new RestException(HttpStatus.BAD_REQUEST, String.format("O parâmetro %s não foi configurado.", parametroGeralEnum.name()));
            }
            return valor;
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    public CertificadoDelBankDTO getCertificado() {
        // Always uses the entity from the current context. The certificate bytes are mandatory and
        // throw when absent, while the password and file name may come back null.
        ParametroPix parametroPix = getParametroPixByEntidade(contextService.getEntidadePrincipal());
        return CertificadoDelBankDTO.builder()
                .arquivoCertificado(getCertificadoByParametroPix(parametroPix))
                .senhaCertificado(getSenhaCertificadoByParametroPix(parametroPix))
                .nomeArquivo(getNomeCertificadoByParametroPix(parametroPix))
                .build();
    }

    public ParametroPix getParametroPixByEntidade(Long entidade) {
        return parametroPixRepository.getByEntidade(entidade);
    }

    public RestTemplate getRestTemplate(byte[] certificado, String senhaCertificado, String nomeArquivo) {
        try {
            // Each of the six checked key-store, certificate, IO and TLS setup exceptions is
            // rethrown as a 500 RestException that keeps the original as its cause.
            return RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeArquivo);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyManagementException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    public byte[] getCertificadoByParametroPix(ParametroPix parametroPix) {
        // A null parametroPix and a null certificate field end in the same validation error.
        return Optional.ofNullable(parametroPix)
                .map(ParametroPix::getCertificadoDelBank)
                .orElseThrow(() -> new EloValidationException("Não foi encontrado o arquivo do certificado para o Delbank"));
    }

    public String getSenhaCertificadoByParametroPix(ParametroPix parametroPix) {
        // Unlike the certificate bytes, a missing password gives null and no error, leaving the
        // decision to the RestTemplate setup.
        return Optional.ofNullable(parametroPix)
                .map(ParametroPix::getSenhaCertificadoDelBank)
                .orElse(null);
    }

    public String getNomeCertificadoByParametroPix(ParametroPix parametroPix) {
        return Optional.ofNullable(parametroPix)
                .map(ParametroPix::getNomeArquivoCertificadoDelBank)
                .orElse(null);
    }

    public ParametroCNAB240 getParametroCnab240ByBanco() {
        // Takes the first CNAB 240 parameter linked to the bank row with Banco.CODIGO_DELBANK; if
        // none is linked, a validation error is raised.
        return parametroCNAB240Repository.findFirstByBanco(bancoRepository.findOne(Banco.CODIGO_DELBANK))
                .orElseThrow(() -> new EloValidationException("Parâmetro CNAB 240 não encontrado para o DelBank!"));
    }

    /**
     * With %d, the convênio id appears in the message; a null id would print as the word null.
     */
    public Convenio getConvenio(Long idConvenio) {
        return convenioService.findById(idConvenio)
                .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", idConvenio)));
    }

    public IntegracaoBoletoPixLog builderErrorRegistro(IntegracaoBoletoPixLog integracaoBoletoPixLog, RestException e) {
        // Treats the exception message as the raw Delbank response body. If it parses and hasErro
        // is true, the concatenated errors become the description. Otherwise the description is
        // the status, a slash and the message, for example when the body was not JSON.
        ResponseErrorDelbankDTO dtoErros = converteErroResposta(e.getMessage(), ResponseErrorDelbankDTO.class);
        String descricaoErros = Optional.ofNullable(dtoErros)
                .filter(ResponseErrorDelbankDTO::hasErro)
                .map(ResponseErrorDelbankDTO::getErrosConcatenado)
                .orElseGet(() -> String.format("%s / %s", e.getStatus(), e.getMessage()));
        // The raw message is stored whether or not it parsed, so the original response is kept.
        // The given log object is changed in place and the same instance is returned.
        integracaoBoletoPixLog.setJsonResponse(e.getMessage());
        integracaoBoletoPixLog.setDescricaoErro(descricaoErros);
        return integracaoBoletoPixLog;
    }
}
