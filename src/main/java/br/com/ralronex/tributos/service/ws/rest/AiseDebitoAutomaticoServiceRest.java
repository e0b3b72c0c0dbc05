/*
 * Answers automatic-debit queries for a cadastro by calling a remote REST service, and is the
 * preferred DebitoAutomaticoService bean when Spring injects that interface. The list query logs
 * in to get a token, validates the cadastro through CadastroGeralService, sends an authenticated
 * GET built from the configured base URL, maps each returned item with DebitoMapper and hands the
 * mapped list to DebitosToDebitoAutomatico.agruparESomar. The single-key lookup reuses that list
 * query and scans its result for the entry whose key matches all five parts.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DebitoAutomaticoService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitosToDebitoAutomatico;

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
public class AiseDebitoAutomaticoServiceRest implements DebitoAutomaticoService {

    /**
     * Collaborators set once by the constructor: the login service supplies the bearer token, the
     * properties supply the base URL and the mapper turns transport items into DTOs.
     */
    private final RestTemplate restTemplate;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final CadastroGeralService cadastroGeralService;
    private final TributosProperties tributosProperties;
    private final DebitoMapper debitoMapper;

    public AiseDebitoAutomaticoServiceRest(RestTemplate restTemplate,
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
     * Consulta Debito Automatico via Rest
     *
     * @param params parâmetros para realizar a consulta
     * @return lista de débitos com a flag de debito automatico
     */
    @Override
    public List<DebitoAutomaticoDTO> getDebitosPassiveisDebitosAutomatico(final CadastroGeralParams params) {

        // A login is requested on every call, before validation, and its id token becomes the
        // bearer credential of the request below.
        final LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        cadastroGeralService.validaCadastroGeral(params.getTipoCadastro(), params.getCadastroGeral());

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

        // The entity carries only headers, since the GET sends no body.
        final HttpEntity<String> entity = new HttpEntity<>(headers);
        // The path ends in the type's value and the cadastro code, so type value 1 and cadastro
        // 456 give the base URL followed by /datasnap/rest/tdebitos/debitoautomatico/1/456.
        final ResponseEntity<DebitoTransportDTO> response = restTemplate.exchange(tributosProperties.getAise().getWsBaseUrl() +
                "/datasnap/rest/tdebitos/debitoautomatico/" + params.getTipoCadastro().getValue().toString() + "/" + params.getCadastroGeral().toString(), HttpMethod.GET, entity, DebitoTransportDTO.class);

        final DebitoTransportDTO delphiDTO = response.getBody();

        return new DebitosToDebitoAutomatico().agruparESomar(delphiDTO.getList().getItems().stream()
                .map(debitoMapper::toDebitoDTO)
                .collect(Collectors.toList()));
    }

    /**
     * Consulta o debito automatico pela chave via Rest
     *
     * @param exercicio       exercicio do débito
     * @param tipoCadastro    tipo de cadastro
     * @param cadastroGeral   código do cadastro
     * @param guiaRecolhimento guia de recolhimento
     * @param subDivida sub divida
     * @return debito automatico encontrado.
     */
    @Override
    public DebitoAutomaticoDTO getDebitoAutomatico(Long exercicio, TipoCadastro tipoCadastro, Long cadastroGeral, Long guiaRecolhimento, Long subDivida) {
        // Starts as an empty DTO, so a call with no matching entry returns this blank object
        // instead of null.
        DebitoAutomaticoDTO debitoAutomaticoResult = new DebitoAutomaticoDTO();
        final CadastroGeralParams params = new CadastroGeralParams();
        params.setTipoCadastro(tipoCadastro);
        params.setCadastroGeral(cadastroGeral);

        // The whole list for the cadastro is fetched and then scanned here, so each single lookup
        // costs a login plus one full remote query.
        final List<DebitoAutomaticoDTO> listDebitoAutomatico = getDebitosPassiveisDebitosAutomatico(params);

        for (DebitoAutomaticoDTO debitoAutomaticoDTO : listDebitoAutomatico) {
            // Compares primitive values rather than Long references, since == on boxed Longs
            // checks identity; a null argument or a null key part throws NullPointerException when
            // unboxed.
            if (debitoAutomaticoDTO.getPk().getExercicio().longValue() == exercicio.longValue() &&
                debitoAutomaticoDTO.getPk().getTipoCadastro().intValue() == tipoCadastro.getValue().intValue() &&
                debitoAutomaticoDTO.getPk().getCadastroGeral().longValue() == cadastroGeral.longValue() &&
                debitoAutomaticoDTO.getPk().getGuiaRecolhimento().longValue() == guiaRecolhimento.longValue() &&
                debitoAutomaticoDTO.getPk().getSubDivida().longValue() == subDivida.longValue()) {
                   // The loop does not stop at a match, so if several entries share the key the
                   // last one in list order is returned.
                   debitoAutomaticoResult = debitoAutomaticoDTO;
            }
        }

        return debitoAutomaticoResult;
    }
}
