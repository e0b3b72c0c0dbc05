/*
 * Turns each habite-se into a send result, using state computed once before the step runs. That
 * state is the entity's certificate, checked for validity, and two general parameters of the tax
 * module read as booleans. process passes these, together with the current main entity, to the
 * send service. It catches any exception and returns an ERRO result with a resolved message, so
 * the writer still records the failure.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.sisobra.SisObraDocumentoEnvioResult;
import br.com.ralronex.tributos.service.sisobra.SisObraHabiteseEnvioService;
import br.com.ralronex.tributos.service.sisobra.SisObraServiceUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
@Slf4j
public class EnvioSisobraHabiteseProcessor implements ItemProcessor<SisObraHabiteseDTO, SisObraDocumentoEnvioResult> {

    private final SisObraHabiteseEnvioService envioService;
    private final SisObraServiceUtils         sisObraServiceUtils;
    private final ContextService              contextService;
    private final ParametroGeralService       parametroGeralService;

    /**
     * Filled by carregarInvariantes before the first item. Step scope gives each step execution
     * its own copy.
     */
    private Certificado certificado;
    private boolean     buscaDadosDocumento;
    private boolean     enviaSomenteNumeroDocumento;

    @BeforeStep
    public void carregarInvariantes()
    {
        certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        certificado.validarVigencia();
        // Boolean.TRUE.equals treats a null parameter value as false, so a missing parameter turns
        // the option off instead of failing on unboxing.
        buscaDadosDocumento = Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.BUSCA_AREA_DOCUMENTO_SISOBRA, ModuloEnum.MODULO_TRIBUTARIO.getValue()));
        enviaSomenteNumeroDocumento = Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.ENVIA_SOMENTE_NUMERO_DOCUMENTO_SISOBRA, ModuloEnum.MODULO_TRIBUTARIO.getValue()));
    }

    @Override
    public SisObraDocumentoEnvioResult process(SisObraHabiteseDTO habitese)
    {
        try {
            // The main entity is read again for every item, while the certificate and both flags
            // stay fixed for the whole step.
            return envioService.prepararEnvio(habitese, certificado, buscaDadosDocumento,
                                              enviaSomenteNumeroDocumento, contextService.getEntidadePrincipal());
        } catch (Exception e) {
            log.error("Falha ao processar habite-se id={}", habitese.getIdSisObraHabitese(), e);
            // The ERRO result is keyed by the habite-se id, carries no response data and puts the
            // resolved failure message in the last field.
            return new SisObraDocumentoEnvioResult(habitese.getIdSisObraHabitese(), null, null, null,
                                                   List.of(), "", "", "", SituacaoEnvioSisobra.ERRO,
                                                   sisObraServiceUtils.resolverMensagemErroInterno(e));
        }
    }
}
