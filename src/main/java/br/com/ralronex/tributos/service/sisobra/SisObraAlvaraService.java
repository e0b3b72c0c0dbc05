/*
 * Handles SisObra building permits (alvarás): it lists permits for sending, sends a single permit,
 * returns the XML stored for one, pages through its send history and re-queries the Receita for
 * permits left in error. Sending checks the service URL and the entity's certificate. It then
 * makes sure the permit is persisted, through the envio service, before transmitting it. The
 * Receita query validates the stored permit, builds the query XML and calls the utilities. It may
 * update the permit's status and return XML, and it always appends a history row, including when
 * the call throws.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvara;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraHistorico;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraHistoricoDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.StatusDocumentos;
import br.com.ralronex.tributos.enums.sisobra.TipoAlvara;
import br.com.ralronex.tributos.record.ResultadoOperacao;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraHistoricoRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.util.XMLUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor(onConstructor_ = {@Autowired})
public class SisObraAlvaraService extends CrudService<SisObraAlvara, Long> {

    private final SisObraAlvaraRepository sisObraAlvaraRepository;
    private final ContextService contextService;
    private final SisObraAlvaraHistoricoRepository sisObraAlvaraHistoricoRepository;
    private final SisObraServiceUtils sisObraServiceUtils;
    private final SisObraAlvaraEnvioService sisObraAlvaraEnvioService;

    public Page<SisObraAlvaraDTO> findResumoDocumentoSisObraAlvara(DocumentosSisobraParaEnviarDTO dto, Pageable pageable) {
        return sisObraAlvaraRepository.findResumoDocumentoSisObraAlvara(dto, pageable);
    }

    public List<SisObraAlvaraDTO> findDocumentoSisObraAlvara(DocumentosSisobraParaEnviarDTO dto) {
        return sisObraAlvaraRepository.findDocumentoSisObraAlvara(dto, Pageable.unpaged()).getContent();
    }

    // Documents with any status other than ENVIADO or PROCESSANDO pass the filter, including a
    // null status. If nothing is left, it throws instead of returning an empty list, so callers
    // never get an empty result.
    public List<SisObraAlvaraDTO> resolverDocumentosParaEnvio(DocumentosSisobraParaEnviarDTO dto) {
        List<SisObraAlvaraDTO> documentos = this.findDocumentoSisObraAlvara(dto).stream().filter(alvara -> alvara.getSituacaoEnvio() != SituacaoEnvioSisobra.ENVIADO && alvara.getSituacaoEnvio() != SituacaoEnvioSisobra.PROCESSANDO).toList();
        if (documentos.isEmpty()) {
            throw new EloValidationException("Nenhum documento disponível para envio.");
        }

        return documentos;
    }

    // The page content comes from the paged query, but the total count comes from a second,
    // unpaged query of the same permit's history. With 25 rows and a page size of 10, the page
    // holds 10 DTOs and reports a total of 25.
    public Page<SisObraAlvaraHistoricoDTO> findHistoricoAlvara(Long id, Pageable pageable) {
        List<SisObraAlvaraHistorico> sisObraAlvaraHistorico = sisObraAlvaraHistoricoRepository.findByIdAlvara(id, pageable);
        List<SisObraAlvaraHistoricoDTO> sisObraAlvaraHistoricoDTO = sisObraAlvaraHistorico.stream().map(SisObraAlvaraHistoricoDTO::from).collect(Collectors.toList());
        // Only entries whose statusEnvio is "E" get a message. buildMessageErro mutates those DTOs
        // in place, so the list handed to PageImpl already carries the messages.
        sisObraAlvaraHistoricoDTO.stream().filter(dto -> "E".equals(dto.getStatusEnvio())).forEach(this::buildMessageErro);
        return new PageImpl<>(sisObraAlvaraHistoricoDTO, pageable, sisObraAlvaraHistoricoRepository.findByIdAlvara(id, Pageable.unpaged()).size());
    }

    // The URL and certificate checks run before garantirAlvaras, so a missing URL or an expired
    // certificate stops the call before anything is persisted.
    public ResultadoOperacao enviarAlvara(SisObraAlvaraDTO alvara) {
        sisObraServiceUtils.validarUrlServicoConfigurada();
        Certificado certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        certificado.validarVigencia();

        // The DTO is given the id of the single persisted permit, so enviarIndividual works on the
        // stored record. The send is always made as TipoAlvara.INICIAL.
        Long id = sisObraAlvaraEnvioService.garantirAlvaras(List.of(alvara)).ids().getFirst();
        alvara.setIdSisObraAlvara(id);

        return sisObraAlvaraEnvioService.enviarIndividual(alvara, TipoAlvara.INICIAL, certificado);
    }

    // Returns empty when no permit has the id; otherwise the stored bytes are converted by
    // XMLUtils.
    public Optional<String> getXmlEnviado(Long id) {
        SisObraAlvara alvara = this.sisObraAlvaraRepository.findOne(id);
		if (alvara == null) {
			return Optional.empty();
		}
        return XMLUtils.xmlToString(alvara.getXmlEnviado());
    }

    public Optional<String> getXmlRetorno(Long id) {
        SisObraAlvara alvara = this.sisObraAlvaraRepository.findOne(id);
		if (alvara == null) {
			return Optional.empty();
		}
        return XMLUtils.xmlToString(alvara.getXmlRetorno());
    }

    // Both checks can apply. A non-blank erroInterno is written last, so it replaces the message
    // parsed from the return XML.
    private void buildMessageErro(SisObraAlvaraHistoricoDTO dto) {
        if (dto.getXmlRetorno() != null && dto.getXmlRetorno().length > 0) {
            String mensagemRetorno = sisObraServiceUtils.getMensagemDeErro(dto.getXmlRetorno());
            dto.setMensagemRetorno(mensagemRetorno);
        }
        if (dto.getErroInterno() != null && !dto.getErroInterno().isBlank()) {
            dto.setMensagemRetorno(dto.getErroInterno());
        }
    }

    // Validation runs outside the try, so its exceptions reach the caller. Failures from the
    // Receita call are logged, recorded as ENVIADO_COM_ERRO with an empty return XML, and returned
    // as text. A null return means success.
    public String consultarReceita(Long id) {
        SisObraAlvara alvara = sisObraAlvaraRepository.findOne(id);
        validaAlvaraParaConsulta(alvara);
        Certificado certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        // The query needs the SisObra id and the permit year, which is why
        // validaAlvaraParaConsulta requires both beforehand.
        String xml = sisObraServiceUtils.buildConsultaXml("alvara", alvara.getIdSisobraAlvara(), alvara.getDataAlvara().getYear());

        try {
            return processarConsultaReceita(alvara, xml, certificado);
        } catch (Exception e) {
            log.error("Falha ao consultar alvará id={} no SisObra", id, e);
            gravarHistoricoConsulta(alvara, xml, "", StatusDocumentos.ENVIADO_COM_ERRO, sisObraServiceUtils.resolverMensagemErroInterno(e));
            return sisObraServiceUtils.resolverMensagemErroInterno(e);
        }
    }

    // The checks run in a fixed order: the permit must exist, must be in ERRO status, must have a
    // non-blank SisObra id and must have a date. The first failed check throws.
    private void validaAlvaraParaConsulta(SisObraAlvara alvara) {
        if (alvara == null) {
            throw new EloValidationException("Documento não encontrado.");
        }
        if (alvara.getSituacaoEnvio() != SituacaoEnvioSisobra.ERRO) {
            throw new EloValidationException("A consulta na Receita está disponível apenas para documentos com status Erro.");
        }
        if (alvara.getIdSisobraAlvara() == null || alvara.getIdSisobraAlvara().isBlank()) {
            throw new EloValidationException("Documento ainda não foi transmitido ao SisObra.");
        }
        if (alvara.getDataAlvara() == null) {
            throw new EloValidationException("Data do alvará não informada.");
        }
    }

    // There are three outcomes. A success response marks the permit ENVIADO and returns null. A
    // known error keeps it in ERRO with the new return XML and returns the parsed message. Any
    // other response leaves the permit untouched and only records history.
    private String processarConsultaReceita(SisObraAlvara alvara, String xml, Certificado certificado) {
        String xmlRetorno = sisObraServiceUtils.consultarDocumentoReceita(xml, certificado);

        // Wrapping the result in Boolean.TRUE.equals makes a null result count as false.
        if (Boolean.TRUE.equals(sisObraServiceUtils.isXMLConsultaSucesso(xmlRetorno))) {
            atualizarConsulta(alvara, xmlRetorno, SituacaoEnvioSisobra.ENVIADO);
            gravarHistoricoConsulta(alvara, xml, xmlRetorno, StatusDocumentos.ENVIADO_COM_SUCESSO, null);
            return null;
        }

        if (Boolean.TRUE.equals(sisObraServiceUtils.isXMLConsultaErroConhecido(xmlRetorno))) {
            String mensagem = sisObraServiceUtils.getMensagemDeErro(xmlRetorno.getBytes(StandardCharsets.UTF_8));
            atualizarConsulta(alvara, xmlRetorno, SituacaoEnvioSisobra.ERRO);
            gravarHistoricoConsulta(alvara, xml, xmlRetorno, StatusDocumentos.ENVIADO_COM_ERRO, mensagem);
            return mensagem;
        }

        gravarHistoricoConsulta(alvara, xml, xmlRetorno, StatusDocumentos.ENVIADO_COM_ERRO, "Resposta inválida da Receita Federal");
        return "Resposta inválida recebida da Receita Federal";
    }

    // The return XML is stored as UTF-8 bytes, matching the encoding used to parse the error
    // message.
    private void atualizarConsulta(SisObraAlvara alvara, String xmlRetorno, SituacaoEnvioSisobra situacao) {
        alvara.setXmlRetorno(xmlRetorno.getBytes(StandardCharsets.UTF_8));
        alvara.setSituacaoEnvio(situacao);
        this.sisObraAlvaraRepository.save(alvara);
    }

    private void gravarHistoricoConsulta(SisObraAlvara alvara, String xmlConsulta, String xmlRetorno, StatusDocumentos status, String erroInterno) {
        // The sequence for the new history row is read from the repository using getId of the
        // alvará and passed unchanged to SisObraAlvaraHistorico.from.
        Long sequencia = sisObraAlvaraHistoricoRepository.findMaxSequenciaHistoricoByIdAlvara(alvara.getId());
        sisObraAlvaraHistoricoRepository.save(SisObraAlvaraHistorico.from(alvara, sequencia, status, SecurityUtils.getUserAise(), xmlConsulta, "", xmlRetorno, erroInterno));
    }
}
