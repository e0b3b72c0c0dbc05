/*
 * Generates payment slips (bloquetos) through a remote REST service and fills in extra fields on
 * the returned BloquetoDTO. Each public method logs in through AiseLoginServiceRest for a bearer
 * token and builds a request body. That body is either a JSON string from AiseWSMapper or a
 * GeraBoletoCotaUnicaDTO built from the stored Debito. The method posts it to a path under the
 * configured web-service base URL and then sets a print URL obtained from AisePdfService. The
 * list-based and ITBI paths also read the matching local Bloqueto to copy its id and validation
 * code into the response. The bean is active only under the onpremise profile, and @Primary makes
 * Spring prefer it over other AiseBloquetoService beans there.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoBloquetoMobileDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoCotaUnicaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.exception.GeraBloquetoException;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.AiseBloquetoService;
import br.com.ralronex.tributos.service.exception.DebitoNotFoundException;
import br.com.ralronex.tributos.service.exception.DividaFormaPagamentoException;
import br.com.ralronex.tributos.service.mobile.DebitoMobileService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.mapper.AiseWSMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoItbiDTO;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Primary
@Service
@Profile("onpremise")
public class AiseBloquetoServiceRest implements AiseBloquetoService {

    private final RestTemplate restTemplate;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final AiseWSMapper aiseWSMapper;
    private final DebitoMobileService debitoMobileService;
    private final AisePdfService aisePdfService;
    /**
     * Reads the local Bloqueto that matches the entity, slip year and slip number returned by the
     * remote call.
     */
    private final BoletoRepository bloquetoRepository;
    /**
     * Used only when building the single-quota request, to load the Debito by id.
     */
    private final DebitoRepository debitoRepository;
    private final TributosProperties tributosProperties;

    public AiseBloquetoServiceRest(RestTemplate restTemplate, AiseLoginServiceRest aiseLoginServiceRest, TributosProperties tributosProperties, AiseWSMapper aiseWSMapper, DebitoMobileService debitoMobileService,
                                   AisePdfService aisePdfService, BoletoRepository bloquetoRepository, DebitoRepository debitoRepository) {
        this.restTemplate = restTemplate;
        this.aiseLoginServiceRest = aiseLoginServiceRest;
        this.aiseWSMapper = aiseWSMapper;
        this.debitoMobileService = debitoMobileService;
        this.aisePdfService = aisePdfService;
        this.bloquetoRepository = bloquetoRepository;
        this.debitoRepository = debitoRepository;
        this.tributosProperties = tributosProperties;
    }
    /**
     * Generates one slip for debits already held as DebitoDTOs: login, serialize, post, then
     * attach the print URL.
     */
    @Override
    public BloquetoDTO geraBloqueto(List<DebitoDTO> debitosMarcados) {

        // Logs in before each generation; the token returned here becomes the Authorization header
        // built on the next line.
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        HttpHeaders headers = getHttpHeaders(loginResposta);

        final String debitosDelphi;
        try {
            // A serialization failure is rethrown as GeraBloquetoException with BAD_REQUEST, so no
            // request reaches the remote service.
            debitosDelphi = aiseWSMapper.toEnvioRest(debitosMarcados);
        } catch (JsonProcessingException e) {
            throw new GeraBloquetoException(HttpStatus.BAD_REQUEST, "Erro ao gerar boleto", e);
        }

        final ResponseEntity<BloquetoDTO> response = geraDebitoAise(headers, debitosDelphi);
        BloquetoDTO bloquetoDTO = response.getBody();
        // The print URL is derived from the slip number and slip year that the remote service
        // returns, not from the input debits.
        bloquetoDTO.setUrlImpressao(getUrlImpressao(bloquetoDTO.getBloqueto(), bloquetoDTO.getExercicioBloqueto()));

        return bloquetoDTO;
    }

    /**
     * Thin delegate so every non-ITBI path resolves the print URL from the same slip number and
     * year pair.
     */
    private String getUrlImpressao(Long boleto, Long exercicioBoleto){
        return aisePdfService.fetchBloquetoByExercicio(boleto, exercicioBoleto);
    }

    /**
     * Works like geraBloqueto, but it first turns the mobile selections (debit plus chosen
     * installments) into DebitoDTOs. After the post it also copies the local record's id,
     * validation code and QR text into the DTO.
     */
    @Override
    public BloquetoDTO geraBloquetoPorListaDebito(List<DebitoBloquetoMobileDTO> debitosSelecionados) {
        final LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        final HttpHeaders headers = getHttpHeaders(loginResposta);

        // Must run before serialization, because the mapper accepts DebitoDTOs and not the mobile
        // selection objects.
        List<DebitoDTO> debitos = debitoMobileService.getDebitoBloquetoPorListaDebito(debitosSelecionados);

        final String debitosDelphi;
        try {
            debitosDelphi = aiseWSMapper.toEnvioRest(debitos);
        } catch (JsonProcessingException e) {
            throw new GeraBloquetoException(HttpStatus.BAD_REQUEST, "Erro ao gerar boleto por lista", e);
        }
        // Same endpoint and body shape as geraDebitoAise, written out inline.
        ResponseEntity<BloquetoDTO> response = restTemplate.exchange(urlGeracaoBoleto(), HttpMethod.POST,
                HttpEntityFactory.createHttpEntity(debitosDelphi, headers), BloquetoDTO.class);

        BloquetoDTO bloquetoDTO = response.getBody();
        bloquetoDTO.setUrlImpressao(getUrlImpressao(bloquetoDTO.getBloqueto(), bloquetoDTO.getExercicioBloqueto()));

        // The lookup key comes entirely from the response body, so it can only run after the
        // remote call has returned.
        Bloqueto bloqueto = bloquetoRepository.findByBloqueto(bloquetoDTO.getEntidade(), bloquetoDTO.getExercicioBloqueto(),
                bloquetoDTO.getBloqueto());

        bloquetoDTO.setId(bloqueto.getId());
        bloquetoDTO.setCodigoValidacao(bloqueto.getCodigoValidacao());
        bloquetoDTO.setTextoQrCode(bloqueto.getTextoQrCode());

        return bloquetoDTO;
    }

    /**
     * Sets a JSON content type and "Bearer " followed by the login idToken; for a token "abc" the
     * header value is "Bearer abc".
     */
    private HttpHeaders getHttpHeaders(LoginRespostaRest loginResposta) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());
        return headers;
    }

    /**
     * Same flow as geraBloqueto, except that the mapper also receives dataPagamento when it builds
     * the payload.
     */
    @Override
    public BloquetoDTO geraBloquetoPorDataPagamento(List<DebitoDTO> debitosMarcados, LocalDate dataPagamento) {
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        HttpHeaders headers = getHttpHeaders(loginResposta);

        final String debitosDelphi;
        try {
            debitosDelphi = aiseWSMapper.toEnvioRest(debitosMarcados, dataPagamento);
        } catch (JsonProcessingException e) {
            throw new GeraBloquetoException(HttpStatus.BAD_REQUEST, "Erro ao gerar boleto por data de pagamento", e);
        }
        final ResponseEntity<BloquetoDTO> response = geraDebitoAise(headers, debitosDelphi);

        BloquetoDTO bloquetoDTO = response.getBody();
        bloquetoDTO.setUrlImpressao(getUrlImpressao(bloquetoDTO.getBloqueto(), bloquetoDTO.getExercicioBloqueto()));

        return bloquetoDTO;
    }

    /**
     * Delegates to the two-argument overload, so the request is built from the debits and the
     * payment date alone.
     */
    @Override
    public BloquetoDTO geraBloquetoPorDataPagamento(List<DebitoDTO> debitosMarcados, LocalDate dataPagamento, Long formaPagamento) {
        return geraBloquetoPorDataPagamento(debitosMarcados, dataPagamento);
    }

    /**
     * Shared POST to the standard generation endpoint; the body is the already serialized JSON
     * string.
     */
    private ResponseEntity<BloquetoDTO> geraDebitoAise(final HttpHeaders headers, final String debitosDelphi) {
        return restTemplate.exchange(urlGeracaoBoleto(), HttpMethod.POST,
                HttpEntityFactory.createHttpEntity(debitosDelphi, headers), BloquetoDTO.class);
    }

    /**
     * Generates an ITBI slip. It wraps the debit id as installment 1, resolves the DebitoDTOs, and
     * serializes them together with the user and the principal buyer. After posting, it builds the
     * print URL with the ITBI-specific PDF call.
     */
    @Override
    public BloquetoDTO geraBloquetoItbi(DebitoItbiDTO debitoItbi) {
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        HttpHeaders headers = getHttpHeaders(loginResposta);

        // ITBI is always billed as a single installment
        DebitoBloquetoMobileDTO debitoBloqueto = new DebitoBloquetoMobileDTO();
        debitoBloqueto.setIdDebito(debitoItbi.getIdDebito());
        debitoBloqueto.setParcelas(Collections.singletonList(1));

        // Resolves the debit by id and installment list into the DebitoDTOs that the mapper needs.
        List<DebitoDTO> debitos = debitoMobileService.getDebitoBloquetoPorIdDebito(debitoBloqueto);

        final String debitosDelphi;
        try {
            debitosDelphi = aiseWSMapper.toEnvioRest(debitos, debitoItbi.getUsuario(),
                      debitoItbi.getPessoaCompradorPrincipal());
        } catch (JsonProcessingException e) {
            throw new GeraBloquetoException(HttpStatus.BAD_REQUEST, "Erro ao gerar boleto ITBI", e);
        }

        // Reads the body straight from the exchange; the slip number in it drives both the local
        // lookup and the print URL below.
        BloquetoDTO bloquetoDTO = restTemplate.exchange(urlGeracaoBoleto(), HttpMethod.POST,
                   HttpEntityFactory.createHttpEntity(debitosDelphi, headers), BloquetoDTO.class).getBody();

        Bloqueto bloqueto = bloquetoRepository.findByBloqueto(bloquetoDTO.getEntidade(), bloquetoDTO.getExercicioBloqueto(),
                  bloquetoDTO.getBloqueto());

        // The ITBI print URL uses the sequence, the report type code and the report from the input
        // instead of the slip year, and this path copies no QR text.
        bloquetoDTO.setUrlImpressao(aisePdfService.fetchBloquetoItbi(bloquetoDTO.getBloqueto(),
                  debitoItbi.getIdSequencia(), debitoItbi.getTipoRelatorioBloqueto().getTipo(),
                  debitoItbi.getRelatorioBloqueto()));
        bloquetoDTO.setId(bloqueto.getId());
        bloquetoDTO.setCodigoValidacao(bloqueto.getCodigoValidacao());

        return bloquetoDTO;
    }

    /**
     * Builds the request before logging in, so a missing debit or an unknown payment form fails
     * without any remote call.
     */
    @Override
    public BloquetoDTO geraBoletoPorFormaPagamento(GeraBoletoPorFormaPagamentoDTO boletoCotaFormaPagamentoDTO) {
        GeraBoletoCotaUnicaDTO geraBoletoCotaUnicaDTO = criaRequisicaoBoletoCotaUnica(boletoCotaFormaPagamentoDTO);

        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        HttpHeaders headers = getHttpHeaders(loginResposta);

        // Posts to the single-quota endpoint and passes the DTO object itself as the body rather
        // than a pre-serialized string.
        ResponseEntity<BloquetoDTO> response = restTemplate.exchange(urlGeracaoBoletoCotaUnica(), HttpMethod.POST,
                HttpEntityFactory.createHttpEntity(geraBoletoCotaUnicaDTO, headers), BloquetoDTO.class);

        BloquetoDTO bloquetoDTO = response.getBody();
        bloquetoDTO.setUrlImpressao(getUrlImpressao(bloquetoDTO.getBloqueto(), bloquetoDTO.getExercicioBloqueto()));

        return bloquetoDTO;
    }

    /**
     * Loads the debit and picks the payment form of its divida whose id equals the requested one.
     * It then copies the debit identifiers and that form's due date into the request.
     */
    private GeraBoletoCotaUnicaDTO criaRequisicaoBoletoCotaUnica(GeraBoletoPorFormaPagamentoDTO boletoCotaFormaPagamentoDTO) {
        Debito debito = debitoRepository.findOne(boletoCotaFormaPagamentoDTO.getIdDebito());
        if (Objects.isNull(debito)) {
            // An unknown debit id stops the flow here with DebitoNotFoundException.
            throw new DebitoNotFoundException(boletoCotaFormaPagamentoDTO.getIdDebito());
        }

        // The first payment form with a matching id wins; if none matches,
        // DividaFormaPagamentoException carries the divida id and the requested form.
        DividaFormaPagamento dividaFormaPagamento = debito.getDivida()
                .getFormasPagamento()
                .stream().filter(formaPagamento -> formaPagamento.getFormaPagamento().getId().equals(boletoCotaFormaPagamentoDTO.getFormaPagamento()))
                .findFirst()
                .orElseThrow(() -> new DividaFormaPagamentoException(debito.getDivida().getId(), boletoCotaFormaPagamentoDTO.getFormaPagamento()));

        if (Objects.isNull(dividaFormaPagamento)) {
            throw new DividaFormaPagamentoException(debito.getDivida().getDivida(), boletoCotaFormaPagamentoDTO.getFormaPagamento());
        }

        GeraBoletoCotaUnicaDTO geraBoletoCotaUnicaDTO = new GeraBoletoCotaUnicaDTO();
        geraBoletoCotaUnicaDTO.setEntidade(debito.getEntidade());
        geraBoletoCotaUnicaDTO.setExercicioDebito(debito.getExercicio());
        geraBoletoCotaUnicaDTO.setTipoCadastro(debito.getCadastroGeral().getTipoCadastro().getValue());
        geraBoletoCotaUnicaDTO.setCadastroGeral(debito.getCadastroGeral().getCadastroGeral());
        geraBoletoCotaUnicaDTO.setDivida(debito.getDivida().getDivida());
        geraBoletoCotaUnicaDTO.setSubDivida(debito.getSubDivida());
        geraBoletoCotaUnicaDTO.setFormaPagamento(boletoCotaFormaPagamentoDTO.getFormaPagamento());
        // The due date comes from the matched payment form of the divida, not from the debit.
        geraBoletoCotaUnicaDTO.setDataVencimento(dividaFormaPagamento.getVencimento());

        return geraBoletoCotaUnicaDTO;
    }

    /**
     * Concatenates the base URL with a path that starts with a slash, so a base that ends in a
     * slash yields a double slash.
     */
    private String urlGeracaoBoleto() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tbloquetos/gerar/";
    }

    /**
     * Same concatenation rule as urlGeracaoBoleto, pointing at the single-quota generation path.
     */
    private String urlGeracaoBoletoCotaUnica() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tbloquetos/gerarBloquetoCotaUnica/";
    }
}
