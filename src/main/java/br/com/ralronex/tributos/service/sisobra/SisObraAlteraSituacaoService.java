/*
 * Cancels SisObra documents: it picks the pending cancellations and saves an alteration record for
 * each one. It then builds and signs the XML, sends it to the federal revenue service only when a
 * general parameter allows it, and writes the result onto the record and into a new history row.
 * gravarDados drives the batch and delegates each document to processarDocumento, which catches
 * every exception and turns it into a history entry. The read methods return history pages with
 * error messages filled in, and the stored sent or returned XML as text.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlteraSituacaoHistorico;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlteracaoSituacao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlteraSituacaoDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlteraSituacaoHistoricoDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoDocumento;
import br.com.ralronex.tributos.enums.sisobra.StatusDocumentos;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlteraSituacaoHistoricoRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlteracaoSituacaoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.XMLUtils;
import br.com.ralronex.tributos.util.sisobra.SisObraAlteraSituacaoXmlBuilder;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class SisObraAlteraSituacaoService extends CrudService<SisObraAlteracaoSituacao, Long> {

	private final SisObraAlteracaoSituacaoRepository sisObraAlteracaoSituacaoRepository;
	private final ContextService contextService;
	private final SisObraAlteraSituacaoHistoricoRepository sisObraAlteraSituacaoHistoricoRepository;
	private final SisObraServiceUtils sisObraServiceUtils;
	private final ParametroGeralService parametroGeralService;

	public Page<SisObraAlteraSituacaoDTO> findResumoDocumentoSisObraCancelamento(DocumentosSisobraParaEnviarDTO dto, Pageable pageable) {
		return sisObraAlteracaoSituacaoRepository.findResumoDocumentoSisObraCancelamento(dto, pageable);
	}
	
	/**
	 * Asks for an unpaged result so that every matching cancellation comes back as one list.
	 */
	public List<SisObraAlteraSituacaoDTO> findDocumentoSisObraCancelamento(DocumentosSisobraParaEnviarDTO dto) {
		return sisObraAlteracaoSituacaoRepository.findDocumentoSisObraCancelamento(dto, Pageable.unpaged()).getContent();
	}

	/**
	 * Checks the service URL configuration and loads the main entity's certificate once, before
	 * any document is touched. The certificate is shared by every document in the batch. Returns
	 * one "documento/tipo/ano" key per failed document, e.g. document 15, type 2, year 2023 gives
	 * "15/2/2023". An empty list means nothing was pending or every send succeeded.
	 */
	public List<String> gravarDados(DocumentosSisobraParaEnviarDTO sisobraParaEnviarDTO, UserSecurityDTO user) {
		sisObraServiceUtils.validarUrlServicoConfigurada();
		var certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
		List<String> listaDocumentosComErro = new ArrayList<>();

		// Only documents whose flag is FALSE (never sent, or sent with error) are sent; the ones
		// already sent successfully are skipped.
		var documentosNaoEnviados = findDocumentoSisObraCancelamento(sisobraParaEnviarDTO)
			.stream()
			.filter(documento -> Boolean.FALSE.equals(documento.getEnviadoComSucesso()))
			.collect(Collectors.toList());

		// A document whose flag is null is also skipped, because Boolean.FALSE.equals(null) is
		// false.
		for (SisObraAlteraSituacaoDTO documento : documentosNaoEnviados) {
			if (!processarDocumento(documento, certificado, user)) {
				listaDocumentosComErro.add(documento.getDocumento() + "/" + documento.getTipoDocumento() + "/" + documento.getAnoDocumento());
			}
		}

		return listaDocumentosComErro;
	}

	/**
	 * Returns true only when the send happened and the response was not judged an error. It
	 * returns false when sending is disabled or when any step throws.
	 */
	private boolean processarDocumento(SisObraAlteraSituacaoDTO documento, Certificado certificado, UserSecurityDTO user) {
		var documentoToSave = new SisObraAlteracaoSituacao();
		String xmlToSave = "";
		String xmlToSaveAssinado = "";
		try {
			// A positive id reloads the existing alteration record so that a resend updates it.
			// Otherwise a new entity is filled in and inserted.
			if (documento.getIdAlteraSituacao() > 0) {
				documentoToSave = sisObraAlteracaoSituacaoRepository.findOne(documento.getIdAlteraSituacao());
			}

			documentoToSave.setTipoDocumentoOriginal(documento.getTipoDocumento());
			documentoToSave.setTipoDocumento(documento.getTipoDocumentoAlteracao());
			documentoToSave.setNumeroDocumento(String.valueOf(documento.getDocumento()));
			documentoToSave.setDataDocumento(documento.getDataDocumento());
			documentoToSave.setDataCancelamento(documento.getDataCancelamento());
			documentoToSave.setNumeroProtocoloEnvio(getNumeroProtocolo(documento));
			documentoToSave.setSituacaoAlteracao(SituacaoDocumento.CANCELADO.getId());
			documentoToSave.setAno(documento.getAnoDocumento());
			documentoToSave.setMes(documento.getMesDocumento());
			// Concatenates the exercise, the type padded to four digits and the number padded to
			// six, e.g. exercicio 2023, tipo 2, documento 15 gives "20230002000015".
			documentoToSave.setNumeroDocumentoSisObra(documento.getExercicio() + String.format("%04d", documento.getTipoDocumento()) + String.format("%06d", documento.getDocumento()));
			// Saved before the XML is built so that the record has an id. gravarHistoricoErro
			// needs that id to attach a history row if a later step fails.
			sisObraAlteracaoSituacaoRepository.save(documentoToSave);

			xmlToSave = getAlteracaoSituacaoXml(documentoToSave);
			// Signs the built XML with the batch certificate, passing the element names the signer
			// works on. The unsigned and signed versions are both kept for storage.
			xmlToSaveAssinado = sisObraServiceUtils.getXmlAssinado(xmlToSave, "infDocumento", "AlteraSituacao", certificado);

			String xmlRetorno = "";
			boolean enviadoComSucesso = Boolean.FALSE;
			String erroInterno = null;
			// Read again for every document, so changing the parameter during a batch affects the
			// documents that remain.
			Boolean envioAtivo = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ENVIO_DOCUMENTO_SISOBRA_ATIVO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
			if (Boolean.TRUE.equals(envioAtivo)) {
				xmlRetorno = sisObraServiceUtils.enviarLoteXmlReceitaFederal(xmlToSaveAssinado, certificado);
				enviadoComSucesso = !sisObraServiceUtils.isXMLEnviadoComErro(xmlRetorno);
			}
			// When sending is disabled, xmlRetorno stays "" and success stays false. The record is
			// still saved as sent, and the history row carries this message as its internal error.
			if (!Boolean.TRUE.equals(envioAtivo)) {
				erroInterno = "Envio para o SisObra desativado";
			}

			updateAlteracaoSituacaoWithXml(documentoToSave, xmlToSave, xmlToSaveAssinado, xmlRetorno, enviadoComSucesso);
			gravarHistoricoAlteraSituacao(documentoToSave, xmlToSave, xmlToSaveAssinado, xmlRetorno, enviadoComSucesso, user, erroInterno);
			return enviadoComSucesso;
		} catch (Exception e) {
			// The XML variables hold whatever was produced before the failure. They stay empty
			// strings if the failure came before XML generation.
			log.error("Falha no processamento do cancelamento {}/{}/{}", documento.getDocumento(), documento.getTipoDocumento(), documento.getAnoDocumento(), e);
			gravarHistoricoErro(documentoToSave, xmlToSave, xmlToSaveAssinado, e, user);
			return false;
		}
	}

	private void gravarHistoricoErro(SisObraAlteracaoSituacao documento, String xmlEnvio, String xmlEnvioAssinado, Exception e, UserSecurityDTO user) {
		// Without a persisted record there is nothing to attach the history to
		if (documento.getId() == null) return;
		try {
			var historico = new SisObraAlteraSituacaoHistorico();
			historico.setSisObraAlteracaoSituacao(documento);
			// The sequence comes from the repository's max-sequence query for this record.
			historico.setSequencia(sisObraAlteraSituacaoHistoricoRepository.findMaxSequenciaHistoricoByIdAlteraSituacao(documento.getId()));
			historico.setStatusEnvio(StatusDocumentos.ENVIADO_COM_ERRO.getDescricao());
			historico.setUsuarioEnvio(user.getPreferredUsername());
			historico.setDataEnvio(LocalDate.now());
			historico.setXmlEnvio(xmlEnvio.getBytes());
			historico.setXmlEnvioAssinado(xmlEnvioAssinado.getBytes());
			historico.setXmlRetorno(new byte[0]);
			// Uses the exception's simple class name when there is no message, so the error column
			// still names the cause, e.g. "NullPointerException".
			historico.setErroInterno(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
			sisObraAlteraSituacaoHistoricoRepository.save(historico);
		} catch (Exception suppressed) {
			log.warn("Falha ao gravar histórico de erro interno para cancelamento id={}", documento.getId(), suppressed);
		}
	}
	
	/**
	 * Records ENVIADO_COM_SUCESSO or ENVIADO_COM_ERRO. All three XML strings must be non-null
	 * because each one is converted with getBytes using the default charset.
	 */
	public void gravarHistoricoAlteraSituacao(SisObraAlteracaoSituacao alteraSituacao, String xml, String xmlAssinado, String xmlRetorno, boolean enviadoComSucesso, UserSecurityDTO user, String erroInterno) {	
		StatusDocumentos status = StatusDocumentos.ENVIADO_COM_ERRO;
		if (enviadoComSucesso) {
			status = StatusDocumentos.ENVIADO_COM_SUCESSO;
		}
		var sisObraAlteraSituacaoHistorico = new SisObraAlteraSituacaoHistorico();
		sisObraAlteraSituacaoHistorico.setSisObraAlteracaoSituacao(alteraSituacao);
		sisObraAlteraSituacaoHistorico.setSequencia(sisObraAlteraSituacaoHistoricoRepository.findMaxSequenciaHistoricoByIdAlteraSituacao(alteraSituacao.getId()));			
		sisObraAlteraSituacaoHistorico.setStatusEnvio(status.getDescricao());
		sisObraAlteraSituacaoHistorico.setUsuarioEnvio(user.getPreferredUsername());
		sisObraAlteraSituacaoHistorico.setDataEnvio(LocalDate.now());
		sisObraAlteraSituacaoHistorico.setXmlEnvio(xml.getBytes());
		sisObraAlteraSituacaoHistorico.setXmlEnvioAssinado(xmlAssinado.getBytes());
		sisObraAlteraSituacaoHistorico.setXmlRetorno(xmlRetorno.getBytes());
		sisObraAlteraSituacaoHistorico.setErroInterno(erroInterno);
		sisObraAlteraSituacaoHistoricoRepository.save(sisObraAlteraSituacaoHistorico);
	}
	
	/**
	 * Fills in messages only for rows with status "E". The total count comes from a second,
	 * unpaged query that loads every history row of the record.
	 */
	public Page<SisObraAlteraSituacaoHistoricoDTO> findHistoricoAlteraSituacao(Long id,  Pageable pageable) {
		var sisObraAlteraSituacaoHistorico = sisObraAlteraSituacaoHistoricoRepository.findByIdAlteraSituacao(id, pageable);
		var sisObraAlteraSituacaoHistoricoDTO = sisObraAlteraSituacaoHistorico.stream()
			.map(SisObraAlteraSituacaoHistoricoDTO::from)
			.collect(Collectors.toList());
		sisObraAlteraSituacaoHistoricoDTO.stream()
			.filter(dto -> "E".equals(dto.getStatusEnvio()))
			.forEach(this::buildMessageErro);
		return new PageImpl<>(sisObraAlteraSituacaoHistoricoDTO, pageable, sisObraAlteraSituacaoHistoricoRepository.findByIdAlteraSituacao(id, Pageable.unpaged()).size());
	}
	
	/**
	 * When both sources are present, the internal error replaces the message read from the return
	 * XML, because it is set second.
	 */
	private void buildMessageErro(SisObraAlteraSituacaoHistoricoDTO dto) {
		if (dto.getXmlRetorno() != null && dto.getXmlRetorno().length > 0) {
			String mensagemRetorno = sisObraServiceUtils.getMensagemDeErro(dto.getXmlRetorno());
			dto.setMensagemRetorno(mensagemRetorno);
		}
		if (dto.getErroInterno() != null && !dto.getErroInterno().isBlank()) {
			dto.setMensagemRetorno(dto.getErroInterno());
		}
	}

	/**
	 * The alvará protocol wins over the habite-se protocol. An empty string is stored when neither
	 * one is filled in.
	 */
	public String getNumeroProtocolo(SisObraAlteraSituacaoDTO documento) {
		if (documento.getNumeroProtocoloAlvara() != null && !documento.getNumeroProtocoloAlvara().isEmpty()) {
			return documento.getNumeroProtocoloAlvara();
		}
		if (documento.getNumeroProtocoloHabitese() != null && !documento.getNumeroProtocoloHabitese().isEmpty()) {
			return documento.getNumeroProtocoloHabitese();
		}
		return "";
	}

	/**
	 * Marks the record as sent even when the send failed or was disabled, and stores the success
	 * flag separately. The protocol number is read from the return XML, which is "" when nothing
	 * was sent.
	 */
	private void updateAlteracaoSituacaoWithXml(SisObraAlteracaoSituacao documento, String xml, String xmlAssinado,
												String xmlRetorno, Boolean enviadoComSucesso) {
		documento.setXmlEnviado(xml.getBytes());
		documento.setXmlEnviadoAssinado(xmlAssinado.getBytes());
		documento.setXmlRetorno(xmlRetorno.getBytes());
		documento.setNumeroProtocolo(sisObraServiceUtils.getNumeroProtocolo(xmlRetorno));
		documento.setEnviado(Boolean.TRUE);
		documento.setEnviadoComSucesso(enviadoComSucesso);
		sisObraAlteracaoSituacaoRepository.save(documento);
	}

	public String getAlteracaoSituacaoXml(SisObraAlteracaoSituacao documento) {
		return SisObraAlteraSituacaoXmlBuilder.buildXmlAlteraSituacao(documento);
	}
	
	/**
	 * An empty Optional means no record exists for the id. Otherwise XMLUtils turns the stored
	 * bytes into text.
	 */
	public Optional<String> getXmlEnviado(Long id) {
		SisObraAlteracaoSituacao alteracao = sisObraAlteracaoSituacaoRepository.findOne(id);
		if (alteracao == null) {
	        return Optional.empty();
	    }
		return XMLUtils.xmlToString(alteracao.getXmlEnviado());
	}
	
	/**
	 * Same lookup as getXmlEnviado, applied to the stored response bytes.
	 */
	public Optional<String> getXmlRetorno(Long id) {
		SisObraAlteracaoSituacao alteracao = sisObraAlteracaoSituacaoRepository.findOne(id);
		if (alteracao == null) {
	        return Optional.empty();
	    }
		return XMLUtils.xmlToString(alteracao.getXmlRetorno());
	}

}
