/*
 * Looks up a SEI process through the process gateway's Feign client, scoped to the unique id of
 * the main entity, and turns gateway failures into REST exceptions. Checks run in a fixed order:
 * first the client must be present, then the main entity must exist, and then it must have an
 * idUnico. Only after all three pass is the remote call made.
 */
package br.com.ralronex.tributos.service.integracaogatewayprocessos;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.gatewayprocessos.client.dto.ProcessoDTO;
import br.com.ralronex.gatewayprocessos.client.dto.ProcessoParams;
import br.com.ralronex.gatewayprocessos.client.feign.ProcessoSEIFeignClient;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import feign.FeignException;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class IntegracaoProcessoSeiService {
    /**
     * Empty when the context holds no client bean; every lookup then fails at the first check,
     * before the entity service is called.
     */
    private final Optional<ProcessoSEIFeignClient> processoSEIFeignClient;
    private final EntidadeServiceImpl entidadeService;

    public ProcessoDTO findProcessoSei(String processoSei) {
        var client = processoSEIFeignClient.orElseThrow(() -> new EloValidationException("O client do sei não está disponível em ambiente onPremise."));
        var entidadePrincipal = entidadeService.getEntidadePrincipal().orElseThrow(() -> new EloValidationException("Não foi possível encontrar a entidade principal."));
        // The entity may exist without idUnico, which the gateway needs as idEntidade, so this is
        // reported separately with the entity's id and name.
        if (Objects.isNull(entidadePrincipal.getIdUnico())) {
            throw new EloValidationException("A entidade %d - %s não possui o idUnico definido.".formatted(entidadePrincipal.getId(), entidadePrincipal.getNome()));
        }
        // processoSei is passed through as given, with no null or blank check here.
        var processoParams = ProcessoParams.builder()
            .identificadorProcesso(processoSei)
            .idEntidade(entidadePrincipal.getIdUnico())
            .build();
        try {
            return client.find(processoParams);
        } catch (FeignException feignException) {
            // The gateway answering 400 is treated as "not found": for example, status 400 for
            // process X becomes a 404 RestException "ProcessoSEI X não localizado." and is not
            // logged.
            if (feignException.status() == HttpStatus.BAD_REQUEST.value()) {
                throw new RestException(HttpStatus.NOT_FOUND, "ProcessoSEI %s não localizado.".formatted(processoSei), feignException);
            }
            log.error("Ocorreu um erro ao se comunicar com a API do Gateway de Processos: ", feignException);
            // Any other failure is logged and rethrown with the gateway's HTTP status (502 when it
            // has none) and its message appended.
            throw new RestException(Objects.requireNonNullElse(HttpStatus.resolve(feignException.status()), HttpStatus.BAD_GATEWAY), String.format("Erro ao localizar o ProcessoSEI %s: %s", processoSei, feignException.getMessage()), feignException);
        }
    }

}
