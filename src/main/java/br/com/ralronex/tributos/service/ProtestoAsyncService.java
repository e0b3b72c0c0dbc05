/*
 * Runs ProtestoService's batch cancellation of protests on a Spring async executor thread, inside
 * its own transaction, so the caller returns without waiting for it to finish.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.CancelarProtestosEmLoteDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProtestoAsyncService {

    private final ProtestoService protestoService;

    @Async
    @Transactional
    public void cancelarProtestosEmLote(CancelarProtestosEmLoteDTO dto, UserSecurityDTO user) {
        protestoService.cancelarProtestosEmLote(dto, user);
    }

}
