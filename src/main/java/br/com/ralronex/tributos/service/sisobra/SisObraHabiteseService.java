/*
 * Manages habite-se documents for SisObra: it lists documents awaiting transmission, sends a
 * single habite-se, exposes stored XML, and re-queries the Receita Federal for documents in error.
 * Sending first checks the service URL and the entity's certificate and reads two general
 * parameters. It then has SisObraHabiteseEnvioService ensure a persisted record exists before the
 * actual send. The consulta path updates the stored return XML and situation where the response
 * allows, and appends a history row for every outcome, including exceptions. History listing maps
 * stored rows to DTOs and fills a readable error message for failed entries.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabitese;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseHistorico;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseHistoricoDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.StatusDocumentos;
import br.com.ralronex.tributos.record.ResultadoOperacao;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseAreaRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseHistoricoRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.XMLUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class SisObraHabiteseService extends CrudService<SisObraHabitese, Long> {

    private final SisObraHabiteseRepository sisObraHabiteseRepository;
    private final SisObraHabiteseAreaRepository sisObraHabiteseAreaRepository;
    private final SisObraHabiteseHistoricoRepository sisObraHabiteseHistoricoRepository;
    private final ContextService contextService;
    private final SisObraServiceUtils sisObraServiceUtils;
    private final ParametroGeralService parametroGeralService;
    /**
     * Delegate that persists habite-se records and performs the transmission; enviarHabitese
     * relies on it for both steps.
     */
    private final SisObraHabiteseEnvioService sisObraHabiteseEnvioService;


    public Page<SisObraHabiteseDTO> findResumoDocumentoSisObraHabitese(DocumentosSisobraParaEnviarDTO documentosSisobraParaEnviar, Pageable pageable) {
        return sisObraHabiteseRepository.findResumoDocumentoSisObraHabitese(documentosSisobraParaEnviar, pageable);
    }
    public List<SisObraHabiteseDTO> findDocumentoSisObraHabitese(DocumentosSisobraParaEnviarDTO documentosSisobraParaEnviar) {
        // An unpaged request makes the repository return every matching document as one list.
        return sisObraHabiteseRepository.findDocumentoSisObraHabitese(documentosSisobraParaEnviar, Pageable.unpaged()).getContent();
    }

    /**
     * Keeps documents whose situation is neither ENVIADO nor PROCESSANDO, so a null situation also
     * passes; for example ENVIADO, ERRO and null yields the last two. An empty result raises a
     * validation error instead of being returned.
     */
    public List<SisObraHabiteseDTO> resolverDocumentosParaEnvio(DocumentosSisobraParaEnviarDTO dto) {
        List<SisObraHabiteseDTO> documentos = this.findDocumentoSisObraHabitese(dto).stream()
                .filter(habitese -> habitese.getSituacaoEnvio() != SituacaoEnvioSisobra.ENVIADO
                        && habitese.getSituacaoEnvio() != SituacaoEnvioSisobra.PROCESSANDO)
                .toList();

        if (documentos.isEmpty()) {
            throw new EloValidationException("Nenhum documento disponível para envio.");
        }
        return documentos;
    }

    public Page<SisObraHabiteseHistoricoDTO> findHistoricoHabitese(Long id, Pageable pageable){
        List<SisObraHabiteseHistorico> sisObraHabiteseHistorico = sisObraHabiteseHistoricoRepository.findByIdHabitese(id, pageable);

        List<SisObraHabiteseHistoricoDTO> sisObraHabiteseHistoricoDTO = sisObraHabiteseHistorico.stream()
                .map(SisObraHabiteseHistoricoDTO::from).collect(Collectors.toList());

        // Only entries with status "E" get a readable message; the stream runs over the same DTO
        // instances held in the list, so the setters change what the page returns.
        sisObraHabiteseHistoricoDTO.stream().filter(dto -> "E".equals(dto.getStatusEnvio())).forEach(this::buildMessageErro);

        // The total comes from loading the whole history unpaged and taking its size, so the page
        // count covers every entry of this habite-se.
        return new PageImpl<>(sisObraHabiteseHistoricoDTO, pageable, sisObraHabiteseHistoricoRepository.findByIdHabitese(id, Pageable.unpaged()).size());
    }

    /**
     * Order matters: a message parsed from the return XML is set first, then replaced by
     * erroInterno when that is non-blank, so the internal error wins when both exist.
     */
    private void buildMessageErro(SisObraHabiteseHistoricoDTO dto) {
        if (dto.getXmlRetorno() != null && dto.getXmlRetorno().length > 0) {
            String mensagemRetorno = sisObraServiceUtils.getMensagemDeErro(dto.getXmlRetorno());
            dto.setMensagemRetorno(mensagemRetorno);
        }

        if (dto.getErroInterno() != null && !dto.getErroInterno().isBlank()) {
            dto.setMensagemRetorno(dto.getErroInterno());
        }
    }

    public ResultadoOperacao enviarHabitese(SisObraHabiteseDTO habitese) {
        // These checks and the parameter reads come before garantirHabiteses, so nothing is
        // persisted unless they complete.
        this.sisObraServiceUtils.validarUrlServicoConfigurada();

        final Certificado certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        certificado.validarVigencia();

        final Boolean buscaDadosDocumento = this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.BUSCA_AREA_DOCUMENTO_SISOBRA, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        final Boolean enviaSomenteNumeroDocumentoSisObra = this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ENVIA_SOMENTE_NUMERO_DOCUMENTO_SISOBRA, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        final Long entidadePrincipal = contextService.getEntidadePrincipal();

        // garantirHabiteses gets a one-element list, so the first returned id belongs to this
        // habite-se; it is written into the DTO before the DTO is handed to enviarIndividual.
        final Long id = sisObraHabiteseEnvioService.garantirHabiteses(List.of(habitese)).ids().getFirst();
        habitese.setIdSisObraHabitese(id);

        return sisObraHabiteseEnvioService.enviarIndividual(habitese, certificado, buscaDadosDocumento, enviaSomenteNumeroDocumentoSisObra, entidadePrincipal);
    }

    public Optional<String> getXmlEnviado(Long id) {
        // Returns empty when no habite-se exists for the id; otherwise XMLUtils.xmlToString
        // converts the stored bytes and supplies the Optional.
        var habitese = sisObraHabiteseRepository.findOne(id);
        if (habitese == null) {
            return Optional.empty();
        }
        return XMLUtils.xmlToString(habitese.getXmlEnviado());
    }

    public Optional<String> getXmlRetorno(Long id) {
        var habitese = sisObraHabiteseRepository.findOne(id);
        if (habitese == null) {
            return Optional.empty();
        }
        return XMLUtils.xmlToString(habitese.getXmlRetorno());
    }

    /**
     * Returns null when the Receita confirms the document, otherwise an error message. Exceptions
     * raised after the query XML is built are logged, recorded in history and turned into a
     * message rather than propagated.
     */
    public String consultarReceita(Long id) {
        var habitese = sisObraHabiteseRepository.findOne(id);
        // Validation comes first because building the query needs the SisObra id and the habite-se
        // date.
        validaHabiteseParaConsulta(habitese);

        final Certificado certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());

        // The query is keyed by the document type "habitese", the SisObra identifier and the year
        // taken from the habite-se date.
        var xml = sisObraServiceUtils.buildConsultaXml("habitese", habitese.getIdSisobraHabitese(), habitese.getDataHabitese().getYear());
        try {
            return processarConsultaReceita(habitese, xml, certificado);

        } catch (Exception e) {
            log.error("Falha ao consultar habite-se id={} no SisObra", id, e);

            // The failure is stored with an empty return XML and the resolved internal message as
            // erroInterno, so the history keeps the reason.
            gravarHistoricoConsulta(habitese, xml, "", StatusDocumentos.ENVIADO_COM_ERRO,sisObraServiceUtils.resolverMensagemErroInterno(e));

            return sisObraServiceUtils.resolverMensagemErroInterno(e);
        }
    }

    /**
     * Three outcomes: a success response sets the situation to ENVIADO, a recognised error sets
     * ERRO and returns the parsed message, and any other response only adds a history row, leaving
     * the stored XML and situation untouched.
     */
    private String processarConsultaReceita(SisObraHabitese habitese, String xml, Certificado certificado) {
        String xmlRetorno = sisObraServiceUtils.consultarDocumentoReceita(xml, certificado);

        if (Boolean.TRUE.equals(sisObraServiceUtils.isXMLConsultaSucesso(xmlRetorno))) {
            atualizarConsulta(habitese, xmlRetorno, SituacaoEnvioSisobra.ENVIADO);
            gravarHistoricoConsulta(habitese, xml, xmlRetorno, StatusDocumentos.ENVIADO_COM_SUCESSO, null);
            return null;
        }

        if (Boolean.TRUE.equals(sisObraServiceUtils.isXMLConsultaErroConhecido(xmlRetorno))) {
            String mensagem = sisObraServiceUtils.getMensagemDeErro(xmlRetorno.getBytes(StandardCharsets.UTF_8));
            atualizarConsulta(habitese, xmlRetorno, SituacaoEnvioSisobra.ERRO);
            gravarHistoricoConsulta(habitese, xml, xmlRetorno, StatusDocumentos.ENVIADO_COM_ERRO, mensagem);
            return mensagem;
        }

        gravarHistoricoConsulta(habitese, xml, xmlRetorno, StatusDocumentos.ENVIADO_COM_ERRO, "Resposta inválida da Receita Federal");
        return "Resposta inválida recebida da Receita Federal";
    }

    /**
     * A consulta is allowed only for an existing habite-se in ERRO with a non-blank SisObra id and
     * a date; each failed check raises a validation error with its own message.
     */
    private void validaHabiteseParaConsulta(SisObraHabitese habitese) {
        if (habitese == null) {
            throw new EloValidationException("Documento não encontrado.");
        }

        if (habitese.getSituacaoEnvio() != SituacaoEnvioSisobra.ERRO) {
            throw new EloValidationException("A consulta na Receita está disponível apenas para documentos com status Erro.");
        }

        if (habitese.getIdSisobraHabitese() == null || habitese.getIdSisobraHabitese().isBlank()) {
            throw new EloValidationException("Documento ainda não foi transmitido ao SisObra.");
        }

        if (habitese.getDataHabitese() == null) {
            throw new EloValidationException("Data do habite-se não informada.");
        }
    }

    /**
     * Stores the return XML as UTF-8 bytes and saves at once, so the new situation is persisted
     * before the history row is written.
     */
    private void atualizarConsulta(SisObraHabitese habitese, String xmlRetorno, SituacaoEnvioSisobra situacao) {
        habitese.setXmlRetorno(xmlRetorno.getBytes(StandardCharsets.UTF_8));
        habitese.setSituacaoEnvio(situacao);
        sisObraHabiteseRepository.save(habitese);
    }


    private void gravarHistoricoConsulta(
            SisObraHabitese habitese,
            String xmlConsulta,
            String xmlRetorno,
            StatusDocumentos status,
            String erroInterno
    ) {
        // The current highest sequence for this habite-se is passed to
        // SisObraHabiteseHistorico.from, which builds the entry together with the current user and
        // the query and return XML.
        Long sequencia = sisObraHabiteseHistoricoRepository.findMaxSequenciaHistoricoByIdHabitese(habitese.getId());

        sisObraHabiteseHistoricoRepository.save(
                SisObraHabiteseHistorico.from(
                        habitese,
                        sequencia,
                        status,
                        SecurityUtils.getUserAise(),
                        xmlConsulta,
                        "",
                        xmlRetorno,
                        erroInterno
                )
        );
    }

}
