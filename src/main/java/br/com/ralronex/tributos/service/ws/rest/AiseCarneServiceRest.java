/*
 * Generates payment booklets (carnês) through a remote REST service and returns the service's
 * CarneDTO unchanged. geraCarne serializes a DebitoCarneAiseDTO with AiseWSMapper and posts it as
 * a string. geraCarnePorFormaPagamento builds a GeraCarneDTO from the stored Debito and posts it
 * as an object. Both log in first to get a bearer token and target paths under the configured
 * web-service base URL.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.GeraCarneDTO;
import br.com.ralronex.tributos.dto.GeraCarnePorFormaPagamentoDTO;
import br.com.ralronex.tributos.exception.GeraCarneException;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.AiseCarneService;
import br.com.ralronex.tributos.service.exception.DebitoNotFoundException;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.mapper.AiseWSMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AiseCarneServiceRest implements AiseCarneService {

    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final TributosProperties tributosProperties;
    private final RestTemplate restTemplate;
    private final AiseWSMapper aiseWSMapper;
    private final DebitoRepository debitoRepository;

    public AiseCarneServiceRest(AiseLoginServiceRest aiseLoginServiceRest, TributosProperties tributosProperties, RestTemplate restTemplate, AiseWSMapper aiseWSMapper,
                                DebitoRepository debitoRepository) {

        this.aiseLoginServiceRest = aiseLoginServiceRest;
        this.tributosProperties = tributosProperties;
        this.restTemplate = restTemplate;
        this.aiseWSMapper = aiseWSMapper;
        this.debitoRepository = debitoRepository;
    }

    /**
     * Same header rule as the slip service: JSON content type plus "Bearer " and the login
     * idToken.
     */
    private HttpHeaders getHttpHeaders(LoginRespostaRest loginResposta) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());
        return headers;
    }

    /**
     * Logs in, serializes the parameters, posts them to the booklet generation path and returns
     * the body as received.
     */
    @Override
    public CarneDTO geraCarne(DebitoCarneAiseDTO params) {
        final LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        final HttpHeaders headers = getHttpHeaders(loginResposta);

        final String debitosDelphi;
        try {
            debitosDelphi = aiseWSMapper.toEnvioRest(params);
        } catch (JsonProcessingException e) {
            // A mapping failure becomes GeraCarneException with BAD_REQUEST before any HTTP call
            // is made.
            throw new GeraCarneException(HttpStatus.BAD_REQUEST, "Erro no parse dos parâmetros", e);
        }

        // Wraps the JSON string directly in an HttpEntity, where the other method in this class
        // uses HttpEntityFactory.
        final HttpEntity<String> entity = new HttpEntity<>(debitosDelphi, headers);

        final ResponseEntity<CarneDTO> response = restTemplate.exchange(
                tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tcarnes/gerar/", HttpMethod.POST,
                entity, CarneDTO.class);

        return response.getBody();
    }

    /**
     * Builds the request from the stored debit first, so an unknown debit id fails before login.
     */
    @Override
    public CarneDTO geraCarnePorFormaPagamento(GeraCarnePorFormaPagamentoDTO params) {
        GeraCarneDTO geraCarneDTO = criaRequisicaoGeraCarnePorFormaPagamento(params);

        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        HttpHeaders headers = getHttpHeaders(loginResposta);

        ResponseEntity<CarneDTO> response = restTemplate.exchange(
                tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tcarnes/gerarPorFormaPagamento/", HttpMethod.POST,
                HttpEntityFactory.createHttpEntity(geraCarneDTO, headers), CarneDTO.class);

        return response.getBody();
    }

    /**
     * Copies entity, year, register type and number, divida, subdivida and the requested payment
     * form into a GeraCarneDTO. Unlike the single-quota slip request, the form is not checked
     * against the divida and no due date is set.
     */
    private GeraCarneDTO criaRequisicaoGeraCarnePorFormaPagamento(GeraCarnePorFormaPagamentoDTO boletoCotaFormaPagamentoDTO) {
        Debito debito = debitoRepository.findOne(boletoCotaFormaPagamentoDTO.getIdDebito());
        if (Objects.isNull(debito)) {
            // A missing debit ends the call with DebitoNotFoundException carrying the requested
            // id.
            throw new DebitoNotFoundException(boletoCotaFormaPagamentoDTO.getIdDebito());
        }

        GeraCarneDTO geraBoletoCotaUnicaDTO = new GeraCarneDTO();
        geraBoletoCotaUnicaDTO.setEntidade(debito.getEntidade());
        geraBoletoCotaUnicaDTO.setExercicio(debito.getExercicio());
        geraBoletoCotaUnicaDTO.setTipoCadastro(debito.getCadastroGeral().getTipoCadastro().getValue());
        geraBoletoCotaUnicaDTO.setCadastroGeral(debito.getCadastroGeral().getCadastroGeral());
        geraBoletoCotaUnicaDTO.setDivida(debito.getDivida().getDivida());
        geraBoletoCotaUnicaDTO.setSubDivida(debito.getSubDivida());
        geraBoletoCotaUnicaDTO.setFormaPagamento(boletoCotaFormaPagamentoDTO.getFormaPagamento());

        return geraBoletoCotaUnicaDTO;
    }

}
