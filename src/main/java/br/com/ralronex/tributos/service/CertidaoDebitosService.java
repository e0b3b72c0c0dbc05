/*
 * Decides the subtype of a certidão before DocumentoService generates or edits it, either for a
 * contribuinte (person code) or for one cadastro. The starting subtype comes from the tracked
 * cadastres returned by the rastreamento service, or from a parameter when the certidão is
 * especial. Three checks then run in a fixed order: WebIss situation, overdue DMS delivery control
 * and pending DMS. Each check can only change the subtype to POSITIVA, and each skips a subtype
 * that is already POSITIVA, so an earlier downgrade spares the later lookups. The result is
 * written back into the incoming DocumentoGenericoDTO, which is then passed on.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.integracaowebiss.ConsultaWebIssSearchParam;
import br.com.ralronex.tributos.service.controleentregadms.ControleEntregaDmsService;
import br.com.ralronex.tributos.service.integracaowebiss.ConsultaSituacaoWebIssService;
import br.com.ralronex.tributos.service.rastreamento.RastreamentoServiceFactory;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
@Slf4j
@Transactional
public class CertidaoDebitosService {

    private final RastreamentoServiceFactory rastreamentoServiceFactory;

    private final DocumentoService documentoService;

    private final ParametroGeralService parametroGeralService;

    private final CadastroGeralService cadastroGeralService;

    private final RestTemplate restTemplate;

    private final PessoaService pessoaService;

    private final ControleEntregaDmsService controleEntregaDmsService;

    private final ConsultaSituacaoWebIssService consultaSituacaoWebIssService;

    private final DmsPendenteService dmsPendenteService;

    public DocumentoDTO geraCertidaoPorContribuinte(@Valid DocumentoGenericoDTO documentoGenericoDTO) {
        log.info("Gerando certidão de débitos por contribuinte");

        beforeSaveCertidaoPorContribuinte(documentoGenericoDTO);

        return documentoService.gerar(documentoGenericoDTO, TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE);
    }

    private void beforeSaveCertidaoPorContribuinte(DocumentoGenericoDTO documentoGenericoDTO) {
        log.debug("beforeSaveCertidaoPorContribuinte");

        // Marks the request as per contribuinte, which validateControleEntregaDms relies on to
        // pick the contribuinte query.
        documentoGenericoDTO.setPorCadastro(Boolean.FALSE);

        // Without a person code the certidão is NEGATIVA and none of the checks below run.
        if (documentoGenericoDTO.getCodigoPessoa() == null) {
            documentoGenericoDTO.setSubTipo(TipoCertidaoDebitos.NEGATIVA.getValue());
            return;
        }

        // The same tracked cadastres feed both the initial subtype and the pending-DMS check, so
        // they are fetched only once.
        final Set<RastreamentoCadastroDTO> rastreamentoCadastroDTOS = rastreamentoServiceFactory.getService().porContribuinte(documentoGenericoDTO.getCodigoPessoa());
        final String subtipo = getTipoCertidaoDebitos(rastreamentoCadastroDTOS, documentoGenericoDTO.getCertidaoEspecial()).getValue();
        documentoGenericoDTO.setSubTipo(subtipo);

        // Order matters: each check reads the subtype left by the previous one, and a POSITIVA
        // result makes the later checks return early.
        validateGeracaoDocumentoWebIss(documentoGenericoDTO);

        validateControleEntregaDms(documentoGenericoDTO);

        validateDmsPendenteMobiliario(documentoGenericoDTO, rastreamentoCadastroDTOS);

        log.debug("beforeSaveCertidaoPorContribuinte finalizado");
    }

    /**
     * Per-cadastro counterpart of beforeSaveCertidaoPorContribuinte. porCadastro is taken as it
     * arrives in the DTO, and that flag decides which DMS delivery query
     * validateControleEntregaDms uses.
     */
    private void beforeSaveCertidaoPorCadastro(DocumentoGenericoDTO documentoGenericoDTO) {
        final Set<RastreamentoCadastroDTO> rastreamentoCadastroDTOS = rastreamentoServiceFactory
                .getService().porCadastro(documentoGenericoDTO.getIdCadastro());
        documentoGenericoDTO.setSubTipo(getTipoCertidaoDebitos(rastreamentoCadastroDTOS
                , documentoGenericoDTO.getCertidaoEspecial()).getValue());

        validateGeracaoDocumentoWebIss(documentoGenericoDTO);

        validateControleEntregaDms(documentoGenericoDTO);

        validateDmsPendenteMobiliario(documentoGenericoDTO, rastreamentoCadastroDTOS);
    }

    public DocumentoDTO geraCertidaoPorCadastro(@Valid DocumentoGenericoDTO documentoGenericoDTO) {

        beforeSaveCertidaoPorCadastro(documentoGenericoDTO);

        return documentoService.gerar(documentoGenericoDTO, TipoDocumentoEnum.CERTIDAO_CADASTRO_MUNICIPAL);
    }

    /**
     * An especial certidão ignores the tracked cadastres and takes its subtype from a parameter;
     * otherwise RastreamentoCadastroDTO derives the subtype from the set.
     */
    private TipoCertidaoDebitos getTipoCertidaoDebitos(Set<RastreamentoCadastroDTO> rastreamentoCadastroDTOS, Boolean certidaoEspecial) {
        if (certidaoEspecial) {
            return getTipoCertidaoDebitosByCertidaoCndQdoSemContrato();
        } else {
            return RastreamentoCadastroDTO.getTipoCertidaoDebitos(rastreamentoCadastroDTOS);
        }
    }

    private TipoCertidaoDebitos getTipoCertidaoDebitosByCertidaoCndQdoSemContrato() {
        // With CERTIDAO_CND_QDO_SEM_CONTRATO true the especial certidão is NEGATIVA, otherwise
        // POSITIVA_EFEITO_NEGATIVA.
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CERTIDAO_CND_QDO_SEM_CONTRATO)) {
            return TipoCertidaoDebitos.NEGATIVA;
        }
        return TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA;
    }

    private void validateDmsPendenteMobiliario(DocumentoGenericoDTO dto, Set<RastreamentoCadastroDTO> rastreamentoCadastroDTOS) {
        // Skipped when the subtype is already POSITIVA or the pending-DMS feature is off.
        // Otherwise only MOBILIARIO cadastres are checked, stopping at the first one with a
        // pending DMS, which turns the subtype POSITIVA.
        if (TipoCertidaoDebitos.POSITIVA.getValue().equals(dto.getSubTipo())) return;
        if (!dmsPendenteService.isDmsPendenteHabilitado()) return;

        boolean hasDmsPendente = rastreamentoCadastroDTOS
                .stream()
                .filter(c -> TipoCadastro.MOBILIARIO.getValue().equals(c.getTipoCadastro()))
                .anyMatch(c -> dmsPendenteService.possuiDmsPendente(c.getTipoCadastro().intValue(), c.getCadastroGeral().intValue()));

        if (hasDmsPendente) {
            dto.setSubTipo(TipoCertidaoDebitos.POSITIVA.getValue());
        }
    }

    private void validateControleEntregaDms(DocumentoGenericoDTO dto) {
        String subTipo = dto.getSubTipo();
        // Only NEGATIVA and POSITIVA_EFEITO_NEGATIVA are checked. An overdue pending DMS delivery,
        // looked up by cadastro id or by person code depending on porCadastro, turns the subtype
        // POSITIVA.
        boolean isNegativaOrPositivaEfeitoNegativa =
                TipoCertidaoDebitos.NEGATIVA.getValue().equals(subTipo)
                        || TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA.getValue().equals(subTipo);
        if (!isNegativaOrPositivaEfeitoNegativa) {
            return;
        }
        Boolean hasPendenteAndVencido = dto.getPorCadastro()
                ?
                controleEntregaDmsService.hasControleEntregaDmsPendenteAndVencidoByCadastro(dto.getIdCadastro())
                :
                controleEntregaDmsService.hasControleEntregaDmsPendenteAndVencidoByContribuinte(dto.getCodigoPessoa());

        if (hasPendenteAndVencido) {
            dto.setSubTipo(TipoCertidaoDebitos.POSITIVA.getValue());
        }
    }

    private void validateGeracaoDocumentoWebIss(DocumentoGenericoDTO documentoGenericoDTO) {
        // Skipped entirely when WebIss consultation is off. A DTO carrying an idCadastro is
        // checked through its cadastro, otherwise through the person.
        if (!consultaSituacaoWebIssService.usaConsultaWebIss()) return;

        if (TipoCertidaoDebitos.NEGATIVA.getValue().equals(documentoGenericoDTO.getSubTipo())
                || TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA.getValue().equals(documentoGenericoDTO.getSubTipo())
        ) {
            if (Objects.nonNull(documentoGenericoDTO.getIdCadastro())) {
                consultaWebIssPorCadastro(documentoGenericoDTO);
            } else {
                consultaWebIssPorContribuinte(documentoGenericoDTO);
            }
        }
    }

    private void consultaWebIssPorContribuinte(DocumentoGenericoDTO documentoGenericoDTO) {
        Pessoa pessoa = pessoaService.findById(documentoGenericoDTO.getCodigoPessoa())
                .orElseThrow(() -> new EloValidationException("Pessoa não encontrada"));

        // Only JURIDICA persons are checked against WebIss, using the unmasked CNPJ/CPF; other
        // persons keep their subtype.
        if (TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa())) {
            TipoCertidaoDebitos tipoCertidaoAtual = TipoCertidaoDebitos.fromValue(documentoGenericoDTO.getSubTipo());
            TipoCertidaoDebitos tipoCertidaoResponse = consultaSituacaoWebIss(pessoa.getCnpjCpfSemMascara(), tipoCertidaoAtual);
            validateResponseWebIss(tipoCertidaoResponse, documentoGenericoDTO);
        }
    }

    private void consultaWebIssPorCadastro(DocumentoGenericoDTO documentoGenericoDTO) {
        CadastroGeral cadastroGeral = cadastroGeralService.findById(documentoGenericoDTO.getIdCadastro())
                .orElseThrow(() -> new EloValidationException("Cadastro não encontrado"));

        // Only MOBILIARIO cadastres are consulted, and a cadastro without a linked Pessoa raises
        // an EloValidationException.
        if (!TipoCadastro.MOBILIARIO.equals(cadastroGeral.getTipoCadastro())) return;

        String cnpj = Optional.ofNullable(cadastroGeral.getPessoa())
                .map(Pessoa::getCnpjCpfSemMascara)
                .orElseThrow(() -> new EloValidationException("CNPJ não encontrado para o cadastro informado"));

        TipoCertidaoDebitos tipoCertidaoAtual = TipoCertidaoDebitos.fromValue(documentoGenericoDTO.getSubTipo());
        TipoCertidaoDebitos tipoCertidaoResponse = consultaSituacaoWebIss(cnpj, tipoCertidaoAtual);
        validateResponseWebIss(tipoCertidaoResponse, documentoGenericoDTO);
    }

    private void validateResponseWebIss(TipoCertidaoDebitos tipoCertidaoResponse, DocumentoGenericoDTO documentoGenericoDTO) {
        // Only a POSITIVA answer changes the subtype, so WebIss can downgrade a certidão but never
        // upgrade it.
        if (TipoCertidaoDebitos.POSITIVA.equals(tipoCertidaoResponse)) {
            documentoGenericoDTO.setSubTipo(TipoCertidaoDebitos.POSITIVA.getValue());
        }
        consultaSituacaoWebIssService.removeCachedParameters();
    }

    private TipoCertidaoDebitos consultaSituacaoWebIss(String cnpj, TipoCertidaoDebitos tipoCertidaoAtual) {
        // The current subtype is sent as situacaoAtual along with the CNPJ, and the service's
        // cached parameters are cleared right after the call.
        ConsultaWebIssSearchParam parametros = ConsultaWebIssSearchParam.builder()
                .cpfCnpj(cnpj)
                .situacaoAtual(tipoCertidaoAtual)
                .build();
        TipoCertidaoDebitos tipoCertidaoResponse = consultaSituacaoWebIssService.consultar(restTemplate, parametros);
        consultaSituacaoWebIssService.removeCachedParameters();
        return tipoCertidaoResponse;
    }

    /**
     * Editing reruns the same subtype decision as generation before DocumentoService.editar stores
     * the changes under the given id.
     */
    public DocumentoDTO editaCertidaoPorCadastro(Long id, DocumentoGenericoDTO documentoGenericoDTO) {
        beforeSaveCertidaoPorCadastro(documentoGenericoDTO);
        return documentoService.editar(id, documentoGenericoDTO);
    }

    public DocumentoDTO editaCertidaoPorContribuinte(Long id, DocumentoGenericoDTO documentoGenericoDTO) {
        beforeSaveCertidaoPorContribuinte(documentoGenericoDTO);
        return documentoService.editar(id, documentoGenericoDTO);
    }
}
