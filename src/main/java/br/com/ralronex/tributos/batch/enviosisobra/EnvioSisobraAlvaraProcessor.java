/*
 * Turns each alvará read by the step into a send result, using one certificate loaded before the
 * step starts. carregarCertificado runs first through @BeforeStep: it resolves the certificate of
 * the current main entity and checks its validity, so process can reuse it for every item. process
 * delegates to the send service and turns any exception into an ERRO result, so a bad item does
 * not fail the chunk.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.TipoAlvara;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.sisobra.SisObraAlvaraEnvioService;
import br.com.ralronex.tributos.service.sisobra.SisObraDocumentoEnvioResult;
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
public class EnvioSisobraAlvaraProcessor implements ItemProcessor<SisObraAlvaraDTO, SisObraDocumentoEnvioResult> {

    private final SisObraAlvaraEnvioService envioService;
    private final SisObraServiceUtils      sisObraServiceUtils;
    private final ContextService           contextService;

    /**
     * Set once per step execution by carregarCertificado. Step scope gives each step run its own
     * processor instance, so this field is not carried between runs.
     */
    private Certificado certificado;

    @BeforeStep
    public void carregarCertificado()
    {
        certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        // The validity check runs once here for the whole step, not once per item.
        certificado.validarVigencia();
    }

    @Override
    public SisObraDocumentoEnvioResult process(SisObraAlvaraDTO alvara)
    {
        // Every alvará in this step is sent as INICIAL, and the type is not taken from the item.
        var tipoAlvara = TipoAlvara.INICIAL;

        try {
            return envioService.prepararEnvio(alvara, tipoAlvara, certificado);
        } catch (Exception e) {
            log.error("Falha ao processar alvará id={}", alvara.getIdSisObraAlvara(), e);
            // A non-null ERRO result still reaches the writer, so the failure message is saved
            // with the other results of the chunk. The result is keyed by the alvará id and has no
            // response data.
            return new SisObraDocumentoEnvioResult(alvara.getIdSisObraAlvara(), null, null, List.of(), null,
                                                   "", "", "", SituacaoEnvioSisobra.ERRO,
                                                   sisObraServiceUtils.resolverMensagemErroInterno(e));
        }
    }
}
