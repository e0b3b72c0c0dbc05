/*
 * Template for bureau negativation integrations. The public entry points check the Negativacao's
 * situation, call the subclass's registrar or excluirRegistro for the remote operation, and then
 * update and persist the entity and its observations. Subclasses can override the protected hooks
 * and helpers. Integration logs are written in their own new transaction, independent of the
 * caller's.
 */
package br.com.ralronex.tributos.service.integracaonegativacao;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.integracaonegativacao.IntegracaoNegativacaoLog;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosCertificadoDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.IntegracaoNegativacaoResponseDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;
import br.com.ralronex.tributos.repository.integracaonegativacao.IntegracaoNegativacaoLogRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.RestTemplate;

@Slf4j
@RequiredArgsConstructor
public abstract class AbstractIntegracaoNegativacao implements IntegracaoNegativacao {

	protected final ObjectMapper mapper;
	protected final ServicoExternoAuditoriaWrapper wrapper;
	protected final NegativacaoService negativacaoService;
	protected final IntegracaoNegativacaoLogRepository logRepository;
	protected final PlatformTransactionManager transactionManager;

	/**
	 * REQUIRES_NEW makes each saveLog suspend any running transaction and commit on its own, so a
	 * log stays written even if the caller later rolls back.
	 */
	protected final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionTemplate.PROPAGATION_REQUIRES_NEW);

	/**
	 * Final, so the order is fixed: validate, register remotely, link parcels, then update the
	 * entity. If registrar throws, none of the later steps run and the situation stays as it was.
	 */
	public final Negativacao registrarNegativacao(Negativacao negativacao) {
		validaSituacaoGerada(negativacao);

		IntegracaoNegativacaoResponseDTO integracaoNegativacaoResponseDTO = registrar(negativacao);

		setNegativacaoParcela(negativacao);
		afterRegistro(negativacao, integracaoNegativacaoResponseDTO);

		return negativacao;
	}

	public Negativacao excluirRegistroNegativacao(Negativacao negativacao) {
		validaSituacaoRegistrada(negativacao);

		beforeExclusaoRegistro(negativacao);
		IntegracaoNegativacaoResponseDTO integracaoNegativacaoResponseDTO = excluirRegistro(negativacao);
		afterExclusaoRegistro(negativacao, integracaoNegativacaoResponseDTO);

		return negativacao;
	}

	private static void validaSituacaoGerada(Negativacao negativacao) {
		SituacaoNegativacao situacao = negativacao.getSituacao();

		// Only GERADA, or ERRO_REGISTRO for a retry, may be registered. REGISTRADA, or a null
		// situation, throws, since GERADA.equals(null) is false.
		if (!SituacaoNegativacao.GERADA.equals(situacao) && !SituacaoNegativacao.ERRO_REGISTRO.equals(situacao)) {
			throw new EloValidationException(String.format("Negativação '%d' com Situação Inválida para Registrar. Situação '%s'", negativacao.getId(), situacao));
		}

	}

	private static void validaSituacaoRegistrada(Negativacao negativacao) {
		SituacaoNegativacao situacao = negativacao.getSituacao();

		// Deletion needs REGISTRADA, or ERRO_EXCLUSAO for a retry. Any other situation, null
		// included, throws.
		if (!SituacaoNegativacao.REGISTRADA.equals(situacao) && !SituacaoNegativacao.ERRO_EXCLUSAO.equals(situacao)) {
			throw new EloValidationException(String.format("Negativação '%d' com Situação Inválida para Registrar. Situação '%s'", negativacao.getId(), situacao));
		}
	}

	/**
	 * Fills only the negativation id and the send time, so callers set the remaining fields before
	 * passing it to saveLog.
	 */
	protected static IntegracaoNegativacaoLog initLog(Long idNegativacao) {
		IntegracaoNegativacaoLog integracaoLog = new IntegracaoNegativacaoLog();
		integracaoLog.setNegativacao(idNegativacao);
		integracaoLog.setDataEnvio(LocalDateTime.now());

		return integracaoLog;
	}

	protected void saveLog(IntegracaoNegativacaoLog integracaoLog) {
		// Save errors, also those of the commit, are logged and swallowed, so writing the log never
		// aborts the integration.
		try {
			new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> logRepository.save(integracaoLog));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	protected void beforeExclusaoRegistro(Negativacao negativacao) {
		// Método a ser utilizado quando necessário
	}

	protected void afterRegistro(Negativacao negativacao, IntegracaoNegativacaoResponseDTO integracaoNegativacaoResponseDTO) {
		// The earlier inclusion error is cleared here. The entity is saved before the observations
		// are written, so a failure while writing observations cannot undo the new REGISTRADA
		// state.
		negativacao.setSituacao(SituacaoNegativacao.REGISTRADA);
		negativacao.setProtocoloInclusao(integracaoNegativacaoResponseDTO.getProtocolo());
		negativacao.setDataInclusao(LocalDate.now());
		negativacao.setUsuarioInclusao(SecurityUtils.getUserAise());
		negativacao.setErroInclusao(null);
		saveNegativacao(negativacao);
        salvarObservacoesRegistro(negativacao.getId());
	}

	protected void afterExclusaoRegistro(Negativacao negativacao, IntegracaoNegativacaoResponseDTO integracaoNegativacaoResponseDTO) {
		negativacao.setSituacao(SituacaoNegativacao.EXCLUIDO_REGISTRO);
		negativacao.setProtocoloExclusao(integracaoNegativacaoResponseDTO.getProtocolo());
		negativacao.setDataExclusao(LocalDate.now());
		negativacao.setErroExclusao(null);

		// When the security context gives no user, for example in an unattended run,
		// "EXCLUSAO_AUTOMATICA" is stored. The inclusion path stores the value as returned, null
		// included.
		var usuarioExclusao = Optional.ofNullable(SecurityUtils.getUserAise())
				.orElse("EXCLUSAO_AUTOMATICA");

		negativacao.setUsuarioExclusao(usuarioExclusao);
		saveNegativacao(negativacao);
        salvarObservacoesExclusaoRegistro(negativacao.getId());
	}

	/**
	 * Failures are only logged, because the bureau operation has already succeeded and must not be
	 * reported as failed. The deletion variant below does the same.
	 */
	private void salvarObservacoesRegistro(Long idNegativacao) {
		try {
			negativacaoService.saveObservacoesRegistroNegativacao(idNegativacao);
		} catch (Exception e) {
			log.error("Falha ao salvar observações do registro da negativação {} (registro no bureau já efetuado).", idNegativacao, e);
		}
	}

	private void salvarObservacoesExclusaoRegistro(Long idNegativacao) {
		try {
			negativacaoService.saveObservacoesExclusaoRegistroNegativacao(idNegativacao);
		} catch (Exception e) {
			log.error("Falha ao salvar observações da exclusão do registro da negativação {} (exclusão no bureau já efetuada).", idNegativacao, e);
		}
	}

	/**
	 * Returns empty headers; subclasses override this to add the ones their bureau needs.
	 */
	protected HttpHeaders buildHeaders() {
		return new HttpHeaders();
	}

	/**
	 * Every operation whose isInclusao is false goes to the exclusion field; each branch persists
	 * the entity right away.
	 */
	protected void setMensagemErro(TipoIntegracaoNegativacao operacao, Negativacao negativacao, String mensagemErro) {
		if (operacao.isInclusao()) {
			setMensagemErroInclusao(negativacao, mensagemErro);
		} else {
			setMensagemErroExclusao(negativacao, mensagemErro);
		}

	}

	protected void setMensagemErroInclusao(Negativacao negativacao, String mensagem) {
		negativacao.setErroInclusao(mensagem);
		saveNegativacao(negativacao);
	}

	protected void setMensagemErroExclusao(Negativacao negativacao, String mensagem) {
		negativacao.setErroExclusao(mensagem);
		saveNegativacao(negativacao);
	}

	protected void setNegativacaoParcela(Negativacao negativacao) {
		negativacaoService.setNegativacaoParcela(negativacao);
	}

	protected void saveNegativacao(Negativacao negativacao) {
		// All entity saves in this class go through here, always with null as the second argument.
		negativacaoService.save(negativacao, null);
	}

	/**
	 * Builds a client from the given certificate data; key store, certificate and SSL setup
	 * failures surface as the checked exceptions.
	 */
	protected RestTemplate getRestTemplate(DadosCertificadoDTO dadosCertificado) throws UnrecoverableKeyException,
		CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
		return RestTemplateUtils.getHttpClientTemplate(dadosCertificado);
	}

}
