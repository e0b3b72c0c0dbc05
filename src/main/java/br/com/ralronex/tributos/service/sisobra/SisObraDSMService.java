/*
 * Sends the declaração sem movimento (DSM) for the current month to SisObra. It first checks that
 * sending is enabled, that no documents were issued in the month and that no DSM is stored for
 * that year and month. It then persists a DSM record, builds and signs its XML, transmits it and
 * saves the XML, the return and the protocol number on the same record.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.sisobra.SisObraDSM;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraDSMRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.sisobra.SisObraDSMXmlBuilder;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor(onConstructor_ = @Autowired)
public class SisObraDSMService {

    private final SisObraDSMRepository sisObraDSMRepository;
    private final DocumentoRepository documentoRepository;
    private final ContextService contextService;
    private final SisObraServiceUtils sisObraServiceUtils;
    private final ParametroGeralService parametroGeralService;

    //Enviar DSM para o Sisobra
    @Transactional(rollbackFor = Exception.class)
    public void enviarDeclaracaoSemMovimentos() {
        // The year and month are taken from today's date, so only the current month can be
        // declared through this method.
        long ano = LocalDate.now().getYear();
        long mes = LocalDate.now().getMonthValue();

        // Valida parâmetro de envio ativo
        if (!Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.ENVIO_DOCUMENTO_SISOBRA_ATIVO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()))) {
            throw new EloValidationException("Envio para o SisObra não está ativo");
        }


        // Issued documents in the month block the declaration; a null result is treated as none.
        if (Boolean.TRUE.equals(hasDocumentosEmitidosByPeriodo(ano, mes))) {
            throw new EloValidationException("A Declaração sem movimento desse mês não pode ser enviada pois há documentos emitidos");
        }

        // A stored DSM for the same year and month counts as already sent.
        if (!Objects.isNull(sisObraDSMRepository.findByAnoAndMes(ano, mes))) {
            throw new EloValidationException("A Declaração sem movimento desse mês já foi enviada");
        }
        gravarDados(ano, mes);
    }

    /**
     * This method does not itself check the enabled parameter, issued documents or duplicates. The
     * transaction rolls back on any exception, so a failed signature or transmission also undoes
     * the first save.
     */
    @Transactional(rollbackFor = Exception.class)
    public void gravarDados(Long ano, Long mes) {
        sisObraServiceUtils.validarUrlServicoConfigurada();
        Certificado certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        certificado.validarVigencia();
        SisObraDSM dsmToSave = new SisObraDSM();
        dsmToSave.setAno(ano);
        dsmToSave.setMes(mes);
        dsmToSave.setDataEnvio(LocalDate.now());

        sisObraDSMRepository.save(dsmToSave);
        String xmlToSave = getDsmXml(dsmToSave);
        // The signing takes the unsigned XML and the two element names "infDsm" and "dsm" along
        // with the certificate.
        String xmlToSaveAssinado = sisObraServiceUtils.getXmlAssinado(xmlToSave, "infDsm", "dsm", certificado);
        String xmlRetorno = sisObraServiceUtils.enviarDsmXmlReceitaFederal(xmlToSaveAssinado, certificado);
        // Only the signed XML is transmitted; the unsigned xmlToSave is what gets stored as the
        // sent XML.
        this.updateDsmWithXml(dsmToSave, xmlToSave, xmlRetorno);
    }

    private void updateDsmWithXml(SisObraDSM dsm, String xml, String xmlRetorno) {
        // getBytes() without a charset uses the platform default encoding.
        dsm.setXmlEnvio(xml.getBytes());
        dsm.setXmlRetorno(xmlRetorno.getBytes());
        dsm.setNumeroProtocolo(sisObraServiceUtils.getNumeroProtocolo(xmlRetorno));
        sisObraDSMRepository.save(dsm);
    }

    public String getDsmXml(SisObraDSM dsm) {
        return SisObraDSMXmlBuilder.buildXmlDsm(dsm);
    }


    /**
     * For ano 2024 and mes 2 the range is 2024-02-01 to 2024-02-29. A month outside 1 to 12 makes
     * LocalDate.of throw. Any count other than 0 returns true.
     */
    public Boolean hasDocumentosEmitidosByPeriodo(Long ano, Long mes) {
        LocalDate primeiroDiaDoMes = LocalDate.of(ano.intValue(), mes.intValue(), 1);
        LocalDate ultimoDiaDoMes = primeiroDiaDoMes.with(TemporalAdjusters.lastDayOfMonth());

        return !documentoRepository.findQuantidadeDocumentosEmitidosByDataInicialAndDataFinal(primeiroDiaDoMes, ultimoDiaDoMes).equals(0L);
    }

}
