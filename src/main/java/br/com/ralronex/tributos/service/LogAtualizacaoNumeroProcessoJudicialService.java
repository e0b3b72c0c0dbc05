/*
 * Wraps an update of judicial process numbers in an audit log entry. The log records the start
 * time, the user, the applied value and the sorted lot and CDA ids, and it is built before the
 * work runs. Afterwards it is saved with a success flag and message in its own new transaction, so
 * a failure log is committed even when the caller's transaction rolls back.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.LogAtualizacaoNumeroProcessoJudicial;
import br.com.ralronex.tributos.dto.certidaodividaativa.AtualizaNumeroProcessoJudicialDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class LogAtualizacaoNumeroProcessoJudicialService extends CrudService<LogAtualizacaoNumeroProcessoJudicial, Long> {

    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * The supplier's return value is ignored. Any Exception is logged with its message and
     * rethrown wrapped, so the caller still sees the failure, while an Error is neither logged nor
     * wrapped.
     */
    public void runWithLog(AtualizaNumeroProcessoJudicialDTO dto, Supplier<?> supplier) {
        LogAtualizacaoNumeroProcessoJudicial log = createLog(dto);
        try {
            supplier.get();
            saveLog(log, true, null);
        } catch (Exception e) {
            saveLog(log, false, e.getMessage());
            throw new RuntimeException("Erro ao atualizar número do processo judicial", e);
        }
    }

    /**
     * Ids become strings before sorting, so the order is lexicographic: lots 10, 9 and 2 are
     * stored as "10,2,9". An empty list yields an empty string.
     */
    private LogAtualizacaoNumeroProcessoJudicial createLog(AtualizaNumeroProcessoJudicialDTO dto) {
        return LogAtualizacaoNumeroProcessoJudicial.builder()
                .data(LocalDateTime.now())
                .usuario(SecurityUtils.getUserAise())
                .valorAplicado(dto.getNumeroProcessoJudicial())
                .porLote(dto.isPorLote())
                .lotes(String.join(",", dto.getIdentificadoresLote().stream().map(String::valueOf).sorted().toList()))
                .certidoes(String.join(",", dto.getIdentificadoresCda().stream().map(String::valueOf).sorted().toList()))
                .build();
    }

    private void saveLog(LogAtualizacaoNumeroProcessoJudicial log, boolean sucesso, String message) {
        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
        // REQUIRES_NEW suspends any surrounding transaction and commits the log independently of
        // it.
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

        transactionTemplate.executeWithoutResult(transactionStatus -> {
            log.setSucesso(sucesso);
            log.setMessage(message);
            // Saves with a null authentication.
            save(log, null);
        });
    }

}
