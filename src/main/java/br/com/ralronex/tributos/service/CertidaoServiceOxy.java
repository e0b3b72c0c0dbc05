/*
 * Issues certificates either through an external REST web service or by building the document
 * locally, choosing the route on each call. For the local route, geraCertidao fills a
 * DocumentoGenericoDTO from the request, passes it to CertidaoDebitosService, and copies the
 * generated document, year and type into the response. The DTO is filled in a fixed order.
 * Registry data comes first and sets the porCadastro flag that gerarDocumento later reads to
 * choose between generation by registry and by contributor. The requester and principal person
 * follow, then the purpose. A missing registry entry or a blank principal CPF/CNPJ ends the call
 * with a RestException.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.utils.CpfCnpjUtils;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.service.ws.rest.AiseCertidaoServiceRest;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.ws.domain.FinalidadeCertidao;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoResposta;

import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Primary
@Service
@AllArgsConstructor
@Slf4j
public class CertidaoServiceOxy implements CertidaoService {

    private final CadastroGeralService cadastroGeralService;
    private final PessoaService pessoaService;
    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final CertidaoDebitosService certidaoDebitosService;
    private final FeatureToggleClient featureToggleClient;
    private final ConfigurableEnvironment environment;
    private final AiseCertidaoServiceRest aiseCertidaoServiceRest;

    /**
     * Code of the contributor certificate type: a request whose tipoDocumento equals it is
     * generated per person, and any other type is generated per registry entry.
     */
    private final Long CERTIDAO_CONTRIBUINTE_VALUE = TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE.getCodigo();

    @Override
    public GeraCertidaoResposta geraCertidao(final CertidaoParams params) {
        boolean isOnPremise = AmbienteUtils.isOnPremiseEnvironment(environment);
        // An on-premise environment always uses the web service; in any other environment the web
        // service is used while the toggle is off, so only a non-on-premise call with the toggle
        // on reaches the local path.
        boolean usaWebService = isOnPremise || !isFeatureEnabled(FeatureToggleEnum.GERA_CERTIDAO_DEBITO_OXY);

        if (usaWebService) {
            return aiseCertidaoServiceRest.geraCertidao(params);
        }

        log.debug("Executando geração certidão via OXY com os parâmetros {}", params);

        DocumentoGenericoDTO documentoGenericoDTO = getDocumentoGenericoDTO(params);

        DocumentoDTO documentoGerado = gerarDocumento(documentoGenericoDTO);

        return mapToGeraCertidaoResposta(documentoGerado);
    }

    /**
     * Fields that do not depend on the request are fixed: web origin, the user label WEB, and
     * today's date as the emission date.
     */
    private DocumentoGenericoDTO getDocumentoGenericoDTO(final CertidaoParams params) {
        DocumentoGenericoDTO documentoGenericoDTO = new DocumentoGenericoDTO();
        documentoGenericoDTO.setWeb(true);
        documentoGenericoDTO.setUsuario("WEB");
        documentoGenericoDTO.setDataEmissao(LocalDate.now());
        documentoGenericoDTO.setTipoDocumento(params.getTipoDocumento().longValue());

        // This order matters because preencheCadastroSeNecessario sets porCadastro, which
        // gerarDocumento reads after the DTO is complete.
        preencheCadastroSeNecessario(documentoGenericoDTO, params);
        preenchePessoa(documentoGenericoDTO, params);
        preencheFinalidade(documentoGenericoDTO, params);
        return documentoGenericoDTO;
    }

    /**
     * A contributor certificate returns early with porCadastro false and skips the registry
     * lookup; any other type requires tipoCadastro and cadastroGeral to resolve to an existing
     * registry entry.
     */
    private void preencheCadastroSeNecessario(final DocumentoGenericoDTO documentoGenericoDTO, final CertidaoParams params) {
        if (CERTIDAO_CONTRIBUINTE_VALUE.equals(params.getTipoDocumento().longValue())) {
            documentoGenericoDTO.setPorCadastro(false);
            return;
        }

        CadastroGeral cadastroGeral = findCadastro(params.getTipoCadastro().longValue(), params.getCadastroGeral());

        documentoGenericoDTO.setPorCadastro(true);
        documentoGenericoDTO.setIdCadastro(cadastroGeral.getId());
        documentoGenericoDTO.setTipoCadastro(cadastroGeral.getTipoCadastro().getValue());
        documentoGenericoDTO.setCadastroGeral(cadastroGeral.getCadastroGeral());
    }

    private void preenchePessoa(final DocumentoGenericoDTO documentoGenericoDTO, final CertidaoParams params) {
        // The requester fields are set for every document type, with the requester's CPF/CNPJ
        // normalized before it is stored.
        String cpfCnpjRequerente = CpfCnpjUtils.normalizeAlphaNumeric(params.getCnpjCpfRequerente());

        documentoGenericoDTO.setPessoaCpfCnpj(cpfCnpjRequerente);
        documentoGenericoDTO.setPessoaNome(params.getNomeRequerente());
        documentoGenericoDTO.setTipoPessoa(TipoPessoa.fromString(params.getTipoPessoaRequerente()));

        if (CERTIDAO_CONTRIBUINTE_VALUE.equals(params.getTipoDocumento().longValue())) {
            // Only the contributor certificate needs a principal person; a null CPF/CNPJ becomes
            // null here, and both null and blank values end in a 400 response.
            String pessoaPrincipalCpfCnpj =
                Optional.ofNullable(params.getCnpjCpf())
                    .map(CpfCnpjUtils::normalizeAlphaNumeric)
                    .orElse(null);
            if (StringUtils.isBlank(pessoaPrincipalCpfCnpj)) {
                throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível prosseguir com a geração do documento para o CPF/CNPJ informado");
            }
            // When the lookup finds a person, the DTO gets that person's id and registered
            // unmasked CPF/CNPJ; when it returns null, the Optional is empty and only the
            // normalized input is kept, with no person code.
            Optional.of(pessoaPrincipalCpfCnpj)
                .map(pessoaService::findByCnpjCpf)
                .ifPresentOrElse((pessoa) -> {
                        documentoGenericoDTO.setCodigoPessoa(pessoa.getId());
                        documentoGenericoDTO.setPessoaPrincipalCpfCnpj(pessoa.getCnpjCpfSemMascara());
                    },
                    () -> documentoGenericoDTO.setPessoaPrincipalCpfCnpj(pessoaPrincipalCpfCnpj));
        }

    }

    /**
     * Converts the numeric type and finds the registry entry, answering 404 with the number and
     * type name when none exists.
     */
    private CadastroGeral findCadastro(final Long tipoCadastroValue, final Long cadastroGeral) {
        TipoCadastro tipoCadastro = TipoCadastro.fromValue(tipoCadastroValue);
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral)
            .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado o cadastro %s tipo %s", cadastroGeral, tipoCadastro.name())));
    }

    private void preencheFinalidade(final DocumentoGenericoDTO documentoGenericoDTO, final CertidaoParams params) {
        DocumentoFinalidade finalidade = getDocumentoFinalidade(params.getFinalidade());
        documentoGenericoDTO.setIdFinalidade(finalidade.getId());
    }


    /**
     * Looks up the purpose by the id carried in the request's FinalidadeCertidao, restricted to
     * active purposes.
     */
    private DocumentoFinalidade getDocumentoFinalidade(final FinalidadeCertidao finalidadeCertidao) {
        long idFinalidade = finalidadeCertidao.getId().intValue();
        return documentoFinalidadeService.findByIdAndAtivoIsTrue(idFinalidade);
    }

    private GeraCertidaoResposta mapToGeraCertidaoResposta(final DocumentoDTO documentoDTO) {
        var response = new GeraCertidaoResposta();
        response.setDocumento(documentoDTO.getDocumento());
        response.setExercicio(documentoDTO.getExercicio());
        response.setTipoDocumento(documentoDTO.getTipoDocumento());

        return response;
    }

    /**
     * porCadastro is set on every path through preencheCadastroSeNecessario, so the flag is always
     * filled before it is read here.
     */
    private DocumentoDTO gerarDocumento(final DocumentoGenericoDTO documentoGenericoDTO) {
        return documentoGenericoDTO.getPorCadastro() ? certidaoDebitosService.geraCertidaoPorCadastro(documentoGenericoDTO)
            : certidaoDebitosService.geraCertidaoPorContribuinte(documentoGenericoDTO);
    }

    /**
     * The toggle is checked per tenant under the OXY_TRIBUTOS module, using the enum constant's
     * name as the feature key.
     */
    private boolean isFeatureEnabled(final FeatureToggleEnum featureToggleEnum) {
        return featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, featureToggleEnum.name());
    }

}
