/*
 * Looks up one automatic-debit confirmation file by id and returns the inconsistencies recorded on
 * it as DTOs. Generic CRUD operations on inconsistency entities come from the base service. The
 * confirmation-file repository is the only injected collaborator.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoAutomaticoInconsistencia;
import br.com.ralronex.tributos.dto.DebitoAutomaticoInconsistenciaDTO;
import br.com.ralronex.tributos.repository.DebitoAutomaticoArquivoConfirmacaoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class DebitoAutomaticoInconsistenciaService
        extends CrudService<DebitoAutomaticoInconsistencia, Long> {

    private final DebitoAutomaticoArquivoConfirmacaoRepository
            debitoAutomaticoArquivoConfirmacaoRepository;

    public List<DebitoAutomaticoInconsistenciaDTO> consultaInconsistencias(Long id) {
        // An unknown id raises a validation exception that carries the id, so callers never get an
        // empty list for a missing file. An existing file with no inconsistencies yields an empty
        // list.
        var arquivoConfirmacao =
                debitoAutomaticoArquivoConfirmacaoRepository
                        .findById(id)
                        .orElseThrow(
                                () ->
                                        new EloValidationException(
                                                "Arquivo não encontrado " + id));

        return arquivoConfirmacao.getInconsistencias().stream()
                .map(DebitoAutomaticoInconsistenciaDTO::from)
                .collect(Collectors.toList());
    }
}
