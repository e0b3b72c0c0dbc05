/*
 * Fetches the open carnê debts of a cadastro from the remote REST service and returns only those
 * that have installments. It logs in for a token, validates the type and code through
 * CadastroGeralService, issues an authenticated GET and converts the surviving items with
 * DebitoMapper.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ws.AiseDebitosCarneService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AiseDebitoCarneServiceRest implements AiseDebitosCarneService {

    /**
     * Injected collaborators: login for the token, properties for the base URL, mapper for item
     * conversion.
     */
    private final RestTemplate restTemplate;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final CadastroGeralService cadastroGeralService;
    private final TributosProperties tributosProperties;
    private final DebitoMapper debitoMapper;

    public AiseDebitoCarneServiceRest(RestTemplate restTemplate,
                                      AiseLoginServiceRest aiseLoginServiceRest,
                                      CadastroGeralService cadastroGeralService,
                                      TributosProperties tributosProperties,
                                      DebitoMapper debitoMapper) {
        this.restTemplate = restTemplate;
        this.aiseLoginServiceRest = aiseLoginServiceRest;
        this.cadastroGeralService = cadastroGeralService;
        this.tributosProperties = tributosProperties;
        this.debitoMapper = debitoMapper;
    }

    /**
     * Consulta Débitos em carnê via Rest pelo TipoCadastro e CadastroGeral
     *
     * @param params parâmetros para realizar a consulta
     * @return lista de débitos encontrados que possuem parcela
     */
    @Override
    public List<DebitoCarneAiseDTO> getDebitosCarneAise(final CadastroGeralParams params) {

        // Login happens on every call, ahead of validation; its id token is sent as the bearer
        // credential.
        final LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());
        
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

        // Only headers are sent; the GET has no body.
        final HttpEntity<String> entity = new HttpEntity<>(headers);
        // Same path shape as the automatic-debit query but under emabertocarne, so type value 2
        // and cadastro 10 give the base URL followed by
        // /datasnap/rest/tdebitos/emabertocarne/2/10.
        final ResponseEntity<DebitoCarneTransportDTO> response = restTemplate.exchange(tributosProperties.getAise().getWsBaseUrl() +
                "/datasnap/rest/tdebitos/emabertocarne/" + params.getTipoCadastro().getValue().toString() + "/" + params.getCadastroGeral().toString(), HttpMethod.GET, entity, DebitoCarneTransportDTO.class);

        final DebitoCarneTransportDTO delphiDTO = response.getBody();

        // Filtering runs before mapping, so items for which hasParcela is false are never
        // converted; the remaining items keep the order the service returned them in.
        return delphiDTO.getList().getItems().stream()
                .filter(DebitoCarneResponseDTO::hasParcela)
                .map(debitoMapper::toDebitoCarneDTO)
                .collect(Collectors.toList());
    }
}
