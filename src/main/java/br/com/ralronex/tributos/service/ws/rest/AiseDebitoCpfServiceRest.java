/*
 * Looks up open debts by CPF on the remote REST service and is the preferred DebitoCpfService
 * bean. Both public methods go through one private fetch that logs in, sends an authenticated GET
 * with the CPF in the path and returns the raw transport body; each then maps the items with
 * DebitoMapper, and the grouped variant passes the mapped list to
 * DebitoHandler.agrupaContratoParcela. No cadastro validation is involved, so CadastroGeralService
 * is not a dependency here.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoHandler;
import br.com.ralronex.tributos.service.DebitoCpfService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Primary;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Primary
@Service
public class AiseDebitoCpfServiceRest implements DebitoCpfService {

    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final DebitoMapper debitoMapper;

    public AiseDebitoCpfServiceRest(RestTemplate restTemplate,
                                    TributosProperties tributosProperties,
                                    AiseLoginServiceRest aiseLoginServiceRest,
                                    DebitoMapper debitoMapper) {
        this.restTemplate = restTemplate;
        this.tributosProperties = tributosProperties;
        this.aiseLoginServiceRest = aiseLoginServiceRest;
        this.debitoMapper = debitoMapper;
    }

    /**
     * Consulta débitos em aberto via Rest pelo cpf
     *
     * @param cpf que deve ser consultado
     * @return débitos encontrados
     */
    @Override
    public List<DebitoDTO> getDebitosCpf(String cpf) {
        // Items are mapped one to one with no filtering or grouping, in the order the service
        // returned them.
        final DebitoTransportDTO delphiDTO = getDebitosEmAbertoPorCpf(cpf);
        return delphiDTO.getList().getItems().stream()
                .map(debitoMapper::toDebitoDTO)
                .collect(Collectors.toList());
    }

    /**
     * Shared by both public methods, so each call makes its own login and its own request.
     */
    private DebitoTransportDTO getDebitosEmAbertoPorCpf(String cpf) {
        final LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

        final HttpEntity<String> entity = new HttpEntity<>(headers);
        // The CPF is appended to the path exactly as given, so whatever characters it holds,
        // including any formatting, end up in the URL after
        // /datasnap/rest/tdebitos/emabertoporcpf/.
        final ResponseEntity<DebitoTransportDTO> response = restTemplate.exchange(tributosProperties.getAise().getWsBaseUrl() +
                "/datasnap/rest/tdebitos/emabertoporcpf/" + cpf, HttpMethod.GET, entity, DebitoTransportDTO.class);

        return response.getBody();
    }

    /**
     * Consulta débitos via Rest agrupados por contrato e parcela
     *
     * @param cpf que deve ser consultado
     * @return débitos encontrados
     */
    @Override
    public List<DebitoDTO> getDebitosAgrupadosCpf(String cpf) {
        final DebitoTransportDTO delphiDTO = getDebitosEmAbertoPorCpf(cpf);
        // Same fetch and mapping as getDebitosCpf; grouping by contract and installment is left to
        // DebitoHandler.
        return DebitoHandler.agrupaContratoParcela(delphiDTO.getList().getItems().stream()
                .map(debitoMapper::toDebitoDTO)
                .collect(Collectors.toList()));
    }
}
