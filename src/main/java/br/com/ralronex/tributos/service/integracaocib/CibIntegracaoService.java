/*
 * Sends one real-estate registration to CADURB and records the outcome on its CIB info. It also
 * offers an eligibility preview and an offline zip of the same payload. All three entry points
 * load the registration and build the payload with the assembler, which returns empty for rural or
 * merged registrations. Sending goes through a retry loop: it renews the token on 401, retries
 * timeouts and 5xx replies with a linearly growing wait, and turns a 409 conflict into a lookup of
 * the existing unit. The final status, EFETIVADO or REJEITADO, is saved either way.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.CibStatusIntegracao;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CibInfo;
import br.com.ralronex.tributos.dto.integracaocib.ArquivoCibGeradoDTO;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibPayload;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibResponse;
import br.com.ralronex.tributos.dto.integracaocib.DadosEnvioCibDTO;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioRepository;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.util.FileUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

@Slf4j
@Service
@RequiredArgsConstructor
public class CibIntegracaoService {

    /**
     * Timeouts and 5xx replies share this limit, so two timeouts followed by one 5xx also exhaust
     * it.
     */
    private static final int MAX_TENTATIVAS_SERVIDOR = 3;
    /**
     * The wait grows linearly: 500 ms after the first failure and 1000 ms after the second.
     */
    private static final long BACKOFF_BASE_MS = 500L;

    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final CadastroImobiliarioRepository cadastroImobiliarioRepository;
    private final CadurbPayloadAssembler cadurbPayloadAssembler;
    private final CadurbClient cadurbClient;
    private final CibTokenAccessService cibTokenAccessService;
    private final CibConvenioConfig cibConvenioConfig;
    private final ObjectMapper objectMapper;

    public CadurbUiCibResponse enviar(final Long idCadastroImobiliario) {
        CadastroImobiliario cadastro = buscarCadastro(idCadastroImobiliario);
        CadurbUiCibPayload payload = cadurbPayloadAssembler.montar(cadastro)
                .orElseThrow(() -> new EloValidationException("Envio individual ao CIB não está disponível para cadastros rurais ou englobados."));
        String idUi = payload.getDadosGeraisImovel().getInscricaoImobiliaria();
        try {
            CadurbUiCibResponse response = enviarComRetry(payload);
            // A response without the included unit throws here and is handled as a rejection
            // below.
            String cib = response.getUiIncluida().getCib().getValor();
            marcarStatus(cadastro, CibStatusIntegracao.EFETIVADO, cib, LocalDateTime.now());
            log.info("Envio ao CIB efetivado - idUI={}, cib={}", idUi, cib);
            return response;
        } catch (RuntimeException e) {
            // Passing nulls keeps the previously stored CIB number and sync date, so only the
            // status changes; the original exception is then rethrown unchanged.
            marcarStatus(cadastro, CibStatusIntegracao.REJEITADO, null, null);
            log.warn("Envio ao CIB rejeitado - idUI={}, codigoResposta={}", idUi, codigoResposta(e));
            throw e;
        }
    }

    public DadosEnvioCibDTO buscarDadosEnvio(final Long idCadastroImobiliario) {
        CadastroImobiliario cadastro = buscarCadastro(idCadastroImobiliario);
        try {
            // Only an EloValidationException raised while assembling becomes an ineligible result;
            // a missing registration throws from outside the try.
            return cadurbPayloadAssembler.montar(cadastro)
                    .map(payload -> DadosEnvioCibDTO.elegivel(payload, cadastro))
                    .orElseGet(() -> DadosEnvioCibDTO.inelegivel("Cadastro rural ou englobado por outro cadastro não é elegível para envio ao CIB."));
        } catch (EloValidationException e) {
            return DadosEnvioCibDTO.inelegivel(e.getMessage());
        }
    }

    public ArquivoCibGeradoDTO gerarArquivoEnvio(final Long idCadastroImobiliario) {
        CadastroImobiliario cadastro = buscarCadastro(idCadastroImobiliario);
        CadurbUiCibPayload payload = cadurbPayloadAssembler.montar(cadastro)
                .orElseThrow(() -> new EloValidationException("Geração de arquivo não está disponível para cadastros rurais ou englobados."));

        // Both the zip and its single entry are named from the IBGE code and the current epoch
        // milliseconds, so two calls in the same millisecond get the same name.
        String prefixoArquivo = cibConvenioConfig.getCodigoIbge() + "_" + System.currentTimeMillis();
        byte[] conteudoZip = FileUtils.zipBytes(
                prefixoArquivo + ".ndjson",
                escreverNdjson(payload).getBytes(StandardCharsets.UTF_8));

        return new ArquivoCibGeradoDTO(prefixoArquivo + ".zip", conteudoZip);
    }

    private String escreverNdjson(final CadurbUiCibPayload payload) {
        try {
            return objectMapper.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            throw new EloValidationException("Erro ao gerar arquivo do CIB: " + e.getMessage());
        }
    }

    // Renova o token uma única vez em 401 e repete falhas de servidor/timeout com espera crescente
    private CadurbUiCibResponse enviarComRetry(final CadurbUiCibPayload payload) {
        boolean tokenRenovado = false;
        int tentativasServidor = 0;

        while (true) {
            try {
                return cadurbClient.incluir(payload);
            } catch (CadurbUiJaExistenteException e) {
                return consultarUiExistente(payload);
            } catch (ResourceAccessException e) {
                // Trace: the first timeout makes the count 1 and waits 500 ms, the second makes it
                // 2 and waits 1000 ms, and the third reaches 3 and throws. At most three timed-out
                // calls are made.
                if (++tentativasServidor >= MAX_TENTATIVAS_SERVIDOR) {
                    throw new EloValidationException("Falha ao enviar CIB ao Sinter/CADURB: tempo de resposta excedido após " + MAX_TENTATIVAS_SERVIDOR + " tentativas.");
                }
                aguardarBackoff(tentativasServidor);
            } catch (RestException e) {
                // A second 401 after renewal is neither renewable nor a 5xx, so it falls through
                // to the final branch and fails.
                if (HttpStatus.UNAUTHORIZED.equals(e.getStatus()) && !tokenRenovado) {
                    tokenRenovado = true;
                    // The loop then repeats the call at once, and the retry does not count toward
                    // the server limit.
                    cibTokenAccessService.obterTokenForcandoRenovacao();
                } else if (e.getStatus() != null && e.getStatus().is5xxServerError()
                        && ++tentativasServidor < MAX_TENTATIVAS_SERVIDOR) {
                    aguardarBackoff(tentativasServidor);
                } else {
                    // Any other status, including a 4xx or a null status, ends the loop and wraps
                    // the original message.
                    throw new EloValidationException("Falha ao enviar CIB ao Sinter/CADURB: " + e.getMessage());
                }
            }
        }
    }

    private void aguardarBackoff(final int tentativa) {
        try {
            Thread.sleep(BACKOFF_BASE_MS * tentativa);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still detect the interruption after
            // the exception.
            Thread.currentThread().interrupt();
            throw new EloValidationException("Envio ao CIB interrompido durante espera entre tentativas.");
        }
    }

    private CadurbUiCibResponse consultarUiExistente(final CadurbUiCibPayload payload) {
        String inscricaoImobiliaria = payload.getDadosGeraisImovel().getInscricaoImobiliaria();
        return cadurbClient.consultar(inscricaoImobiliaria);
    }

    private void marcarStatus(final CadastroImobiliario cadastro,
            final CibStatusIntegracao status,
            final String cib,
            final LocalDateTime dataSincronizacao) {
        CibInfo cibInfo = cadastro.getCibInfo();
        cibInfo.setCibStatusIntegracao(status.toEntity());
        if (cib != null) {
            cibInfo.setCib(cib);
        }
        if (dataSincronizacao != null) {
            cibInfo.setCibDataSincronizacao(dataSincronizacao);
        }
        cadastroImobiliarioRepository.save(cadastro);
    }

    private CadastroImobiliario buscarCadastro(final Long id) {
        // A missing id surfaces as EloValidationException; for example, id 42 gives "Cadastro
        // imobiliário com id 42 não encontrado".
        return cadastroImobiliarioService.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Cadastro imobiliário com id %d não encontrado", id)));
    }

    private String codigoResposta(final RuntimeException e) {
        // A RestException reports its HTTP status, such as "409 CONFLICT", and any other exception
        // reports its class name, such as NullPointerException.
        return e instanceof RestException ? String.valueOf(((RestException) e).getStatus())
                : e.getClass().getSimpleName();
    }

}
