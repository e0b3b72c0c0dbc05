/*
 * Validates and stores LogradouroTrecho records built from DTOs, and hides or restores them
 * through an exclusaoLogica flag instead of deleting rows. saveDto and updateDto both run
 * validaConflito before the DTO is mapped onto an entity and passed to the inherited save;
 * updateDto also rejects records that are already flagged. marcarComoExclusaoLogica asks
 * LogradouroTestadaService for linked testadas and refuses while any exist, and
 * desfazerExclusaoLogica clears the flag again. Every rejection is raised as an
 * EloValidationException with a user-facing Portuguese message.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.LogradouroTrecho;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.dto.LogradouroTrechoDTO;
import br.com.ralronex.tributos.repository.LogradouroTrechoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LogradouroTrechoService extends CrudService<LogradouroTrecho, Long> {
    private final LogradouroTestadaService logradouroTestadaService;
    private final LogradouroTrechoRepository logradouroTrechoRepository;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    /**
     * The conflict check runs before any entity is built, so a duplicate never reaches save; the
     * DTO is mapped onto a fresh, empty entity.
     */
    public LogradouroTrecho saveDto(LogradouroTrechoDTO dto) {
        validaConflito(dto);
        LogradouroTrecho novoTrecho = new LogradouroTrecho();
        LogradouroTrecho logradouroTrecho = dto.toEntity(novoTrecho);
        return save(logradouroTrecho, null);
    }

    public LogradouroTrecho updateDto(Long id, LogradouroTrechoDTO dto) {
        // A missing id fails with a validation error rather than an empty result.
        var trecho = findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar um logradouro trecho com o id %d.", id)));
        // Flagged records stay read-only until desfazerExclusaoLogica clears the flag.
        if (trecho.getExclusaoLogica()) {
            throw new EloValidationException(String.format("O logradouro trecho com o id %d já está em exclusão lógica e não pode ser editado.", id));
        }

        validaConflito(dto);

        // The DTO is copied onto the loaded entity, so the existing row is updated in place.
        var logradouroTrecho = dto.toEntity(trecho);
        return save(logradouroTrecho, null);
    }

    private void validaConflito(LogradouroTrechoDTO logradouroTrecho) {
        // The repository gets the DTO's own id together with the setor id, the trecho code and the
        // cidade id of the logradouro; it decides what counts as a conflict.
        if (logradouroTrechoRepository.existeLogradouroTrechoConflito(logradouroTrecho.getId(), logradouroTrecho.getSetor().getId(), logradouroTrecho.getLogradouroTrecho(), logradouroTrecho.getLogradouro().getCidade().getId())) {
            // The configuration is read only when a conflict exists, and it supplies the labels
            // for the distrito and setor fields in the message, e.g. "<distrito label>:
            // <distrito>, <setor label>: <setor>, código trecho: 5, cidade: <cidade>".
            ConfiguracaoInscricaoCadastral configuracaoInscricao = configuracaoInscricaoCadastralService.getConfiguracao();
            String mensagem = String.format("%s: %s, %s: %s, código trecho: %d, cidade: %s",
                    configuracaoInscricao.getDistrito().getDescricao(), logradouroTrecho.getDistrito().getDescricao(),
                    configuracaoInscricao.getSetor().getDescricao(), logradouroTrecho.getSetor().getSetor(),
                    logradouroTrecho.getLogradouroTrecho(), logradouroTrecho.getLogradouro().getCidade().getDescricao());
            throw new EloValidationException(String.format("Já existe um logradouro trecho cadastrado com os seguintes dados: %n %s.", mensagem));
        }
    }

    public LogradouroTrecho marcarComoExclusaoLogica(Long id) {
        LogradouroTrecho logradouroTrecho = findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar um logradouro trecho com o id %d.", id)));
        if (logradouroTrecho.getExclusaoLogica()) {
            throw new EloValidationException(String.format("O logradouro trecho com o id %d já está em exclusão lógica.", id));
        }
        // Each returned id is a testada that still references this trecho; with ids 7 and 12 the
        // message lists "7, 12" and nothing is saved.
        List<Long> testadasComVinculo = logradouroTestadaService.findVinculosByLogradouroTrecho(id);
        if (!testadasComVinculo.isEmpty()) {
            String mensagem = testadasComVinculo.stream().map(Object::toString).collect(Collectors.joining(", "));
            throw new EloValidationException(String.format("Não é possível excluir o logradouro trecho com o id %d, pois está vinculado às seguintes testadas:%n %s.", id, mensagem));
        }
        logradouroTrecho.setExclusaoLogica(true);
        return save(logradouroTrecho, null);
    }

    public LogradouroTrecho desfazerExclusaoLogica(Long id) {
        LogradouroTrecho logradouroTrecho = findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar um logradouro trecho com o id %d.", id)));
        // Restoring is only allowed from the flagged state, so an unflagged record is reported
        // instead of being saved again.
        if (!logradouroTrecho.getExclusaoLogica()) {
            throw new EloValidationException(String.format("O logradouro trecho com o id %d não está em exclusão lógica.", id));
        }
        logradouroTrecho.setExclusaoLogica(false);
        return save(logradouroTrecho, null);
    }

}
