/*
 * Inutilizes one chunk of credit refunds, given by id, in its own transaction. All ids are loaded
 * and the chunk fails if any is missing. Each record must be AGUARDANDO and not yet sent to
 * accounting, and is then marked INUTILIZADO with the reason, change date and user. All records
 * are saved together, so any validation exception aborts the whole chunk and nothing in it is
 * persisted.
 */
package br.com.ralronex.tributos.service.devolucaocredito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.StatusIntegracaoDevolucaoCredito;
import br.com.ralronex.tributos.repository.DevolucaoCreditoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
@Service
@Slf4j
public class DevolucaoCreditoChunkService {

    private final DevolucaoCreditoRepository devolucaoCreditoRepository;

    /**
     * REQUIRES_NEW suspends any caller transaction, so this chunk commits or rolls back
     * independently of other chunks and of the caller.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void inutilizarDevolucoesChunk(List<Long> ids, String motivoInutilizacao) {
        log.debug("Inutilizando chunk de {} devoluções de crédito", ids.size());
        List<DevolucaoCredito> devolucoes = devolucaoCreditoRepository.findAllById(ids);
        validarTodosEncontrados(ids, devolucoes);

        // User and date are read once so every record in the chunk gets the same change stamp.
        String usuario = SecurityUtils.getUserAise();
        LocalDate dataAlteracao = LocalDate.now();

        devolucoes.forEach(d -> validarEPrepararInutilizacao(d, motivoInutilizacao, dataAlteracao, usuario));

        devolucaoCreditoRepository.saveAll(devolucoes);
        log.debug("Chunk de {} devoluções de crédito inutilizado com sucesso", ids.size());
    }

    private void validarTodosEncontrados(List<Long> ids, List<DevolucaoCredito> devolucoes) {
        // Only counts are compared. The reported id is the first requested id absent from the
        // result, or null if every requested id was found.
        if (devolucoes.size() != ids.size()) {
            List<Long> encontrados = devolucoes.stream().map(DevolucaoCredito::getId).toList();
            Long idNaoEncontrado = ids.stream().filter(id -> !encontrados.contains(id)).findFirst().orElse(null);
            throw new EloValidationException(
                    String.format("Devolução crédito não encontrado. ID %s.", idNaoEncontrado));
        }
    }

    private void validarEPrepararInutilizacao(DevolucaoCredito devolucaoCredito, String motivoInutilizacao,
            LocalDate dataAlteracao, String usuario) {
        // Any record not in AGUARDANDO throws, which stops the loop and rolls back the chunk even
        // if earlier records were already modified in memory.
        if (!SituacaoDevolucaoCredito.AGUARDANDO.equals(devolucaoCredito.getSituacao())) {
            throw new EloValidationException(String.format(
                    "Somente devoluções com a situação aguardando podem ser inutilizadas. ID %s.",
                    devolucaoCredito.getId()));
        }
        if (StatusIntegracaoDevolucaoCredito.foiEnviadoParaContabilidade(devolucaoCredito.getStatusIntegracao())) {
            throw new EloValidationException(String.format(
                    "Restituição já enviada para a contabilidade; não pode ser inutilizada. ID %s.",
                    devolucaoCredito.getId()));
        }

        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.INUTILIZADO);
        devolucaoCredito.setDataAlteracao(dataAlteracao);
        devolucaoCredito.setUsuarioAlteracao(usuario);
        devolucaoCredito.setMotivoInutilizacao(motivoInutilizacao);
        // Stored in the form "login - name", built from SecurityUtils at the moment each record is
        // prepared.
        devolucaoCredito
                .setUsuarioInutilizacao(String.format("%s - %s", SecurityUtils.getUserAise(), SecurityUtils.getUserName()));
    }
}
