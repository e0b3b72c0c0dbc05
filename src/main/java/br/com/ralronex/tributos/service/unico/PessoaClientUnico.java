/*
 * Wraps PessoaFeignClient calls to the Único service for people: save, search by CPF/CNPJ,
 * activate as contribuinte, read by id, read bank accounts and partial update. Every remote call
 * first obtains a fresh token from AuthenticationClientUnico and passes it along; this class
 * caches no token. A FeignException from any call is logged and rethrown as UnicoClientException.
 * Non-OK or empty responses in the search, activation and patch methods become an empty Optional
 * or null instead of an error.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.core.json.update.JsonUpdatePartial;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.tributos.security.AuthenticationClientUnico;
import br.com.ralronex.unico.client.PessoaFeignClient;
import br.com.ralronex.unico.client.dto.PessoaBancoDTO;
import br.com.ralronex.unico.client.dto.PessoaDTO;
import br.com.ralronex.unico.exception.UnicoClientException;

import feign.FeignException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class PessoaClientUnico {
    private static final Logger LOGGER = LoggerFactory.getLogger(PessoaClientUnico.class);
    /**
     * Shared debug message, logged after each successful token fetch.
     */
    private static final String MSGAUTENTICADOSUCESSO = "Autenticado no único com sucesso";

    private final PessoaFeignClient pessoaFeignClient;
    private final AuthenticationClientUnico authClient;

    public PessoaClientUnico(PessoaFeignClient pessoaFeignClient, AuthenticationClientUnico authenticationClient) {
        this.pessoaFeignClient = pessoaFeignClient;
        this.authClient = authenticationClient;
    }

    /**
     * Metodo responsável por salvar pessoa no único
     * @param pessoaDTO
     * @return PessoaDTO
     */
    public PessoaDTO savePessoa(PessoaDTO pessoaDTO) {
        try {
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            return pessoaFeignClient.savePessoa(token, pessoaDTO);
        } catch (FeignException ex) {
            // Logs the message and the raw UTF-8 response body of the failed call, then the DTO
            // that was sent, before wrapping the exception.
            LOGGER.error("Erro inesperado ao salvar a pessoa no único. [{}]\nResponse: {}", ex.getMessage(), ex.contentUTF8(), ex);
            LOGGER.error("PessoaDTO. [{}]", pessoaDTO);
            throw new UnicoClientException("Não foi possível inserir a nova pessoa no único", ex);
        }
    }

    /**
     * Metodo responsável por obter pessoa ativa no único
     * @param cnpjCpf
     * @return Optional<PessoaDTO>
     */
    public Optional<PessoaDTO> getPessoaByCnpjCpfAndAtivo(String cnpjCpf) {
        try {
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            // Builds an RSQL filter restricted to active people. The value is quoted so that
            // spaces or quotes in the input stay part of the argument. For 123 the filter is
            // cnpjCpf=="123" and inativo==false.
            String search = String.format("cnpjCpf==%s and inativo==false", quoteRsqlArgument(cnpjCpf));
            ResponseEntity<EloPage<PessoaDTO>> responsePessoas = pessoaFeignClient.findPessoaByRSQL(token, search);

            // Requires status 200, a body and at least one item; if several people match, only the
            // first in page order is returned.
            if (responsePessoas.getStatusCode().equals(HttpStatus.OK) && responsePessoas.hasBody() && responsePessoas.getBody().hasContent()) {
                return Optional.of(responsePessoas.getBody().getContent().get(0));
            }
            return Optional.empty();
        } catch (FeignException ex) {
            LOGGER.error("Erro inesperado ao carregar a pessoa no único. [{}]", ex.getMessage(), ex);
            throw new UnicoClientException("Não foi possível carregar a pessoa do único", ex);
        }
    }

    /**
     * Wraps the value in double quotes after escaping backslashes and then quotes. Backslashes go
     * first so that the backslashes added for quotes are not doubled: ab"c becomes "ab\"c". A null
     * value becomes the quoted text null through String.valueOf.
     */
    private static String quoteRsqlArgument(String value) {
        String text = String.valueOf(value);
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Metodo responsável por ativar contribuinte através do único
     * @param idPessoa
     * @return PessoaDTO
     */
    public PessoaDTO ativaContribuinte(Long idPessoa) {
        try {
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            ResponseEntity<PessoaDTO> pessoaDTOResponseEntity = pessoaFeignClient.ativaContribuinte(idPessoa, token);

            // Any status other than 200, or a missing body, yields null rather than an exception,
            // so callers receive null for a failed activation.
            if (!pessoaDTOResponseEntity.getStatusCode().equals(HttpStatus.OK) || !Objects.nonNull(pessoaDTOResponseEntity.getBody())) {
                return null;
            }

            return pessoaDTOResponseEntity.getBody();
        } catch (FeignException ex) {
            LOGGER.error("Erro inesperado ao ativar pessoa como contribuinte. [{}]", ex.getMessage(), ex);
            throw new UnicoClientException("Não foi possível ativar a pessoa no módulo aise tributos", ex);
        }
    }

    /**
     * Metodo responsável por obter Pessoa através do Id
     * @param idPessoaUnico
     * @return PessoaDTO
     */
    public PessoaDTO findPessoaById(Long idPessoaUnico) {
        try {
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            return pessoaFeignClient.findPessoaById(token, idPessoaUnico);
        } catch (FeignException ex) {
            LOGGER.error("Erro inesperado ao carregar a pessoa {} no único. [{}]", idPessoaUnico, ex.getMessage(), ex);
            throw new UnicoClientException("Não foi possível carregar a pessoa do único", ex);
        }
    }

    /**
     * Metodo responsável por obter Bancos da Pessoa através do Id
     * @param idPessoaUnico
     * @return List<PessoaBancoDTO>
     */
    public List<PessoaBancoDTO> findBancosPessoa(Long idPessoaUnico) {
        // Reuses findPessoaById, so authentication and error wrapping match that method. A person
        // with no bank list yields an immutable empty list.
        PessoaDTO pessoaDTO = findPessoaById(idPessoaUnico);
        return Optional.ofNullable(pessoaDTO.getBancosPessoa()).orElseGet(List::of);
    }

    /**
     * Metodo responsável por realizar um patch Pessoa.
     *
     * @param updates
     * @return PessoaDTO
     */
    public PessoaDTO patchPessoa(Long id, List<JsonUpdatePartial> updates){
        try {
            String token = authClient.authenticateAndReturnToken();
            LOGGER.debug(MSGAUTENTICADOSUCESSO);
            // Sends the update operations as given; the operations, person id and token are passed
            // in that order to the Feign method.
            ResponseEntity<PessoaDTO> response = pessoaFeignClient.patch(updates,id, token);

            // A 200 with a body returns the updated person; any other outcome without a
            // FeignException returns null.
            if (response.getStatusCode().equals(HttpStatus.OK) && response.hasBody()){
                return response.getBody();
            }

            return null;
        } catch (FeignException ex) {
            LOGGER.error("Erro inesperado ao realizar patch da pessoa no único. [{}]\nUpdates: {}", ex.getMessage(), updates, ex);
            throw new UnicoClientException("Não foi possível atualizar parcialmente a pessoa no único", ex);
        }
    }
}
