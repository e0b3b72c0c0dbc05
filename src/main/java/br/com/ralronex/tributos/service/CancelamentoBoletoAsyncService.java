/*
 * Hands reprocessing of a cancellation's failed boletos to CancelamentoBoletoService on a Spring
 * async executor thread, inside a transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.UserSecurityDTO;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
@Slf4j
public class CancelamentoBoletoAsyncService {

    private final CancelamentoBoletoService cancelamentoBoletoService;

    /**
     * Callers return at once and never see exceptions, and the async behaviour only applies when
     * this is called through the Spring proxy.
     */
    @Async
    @Transactional
    public void reprocessarBoletosComErro(Long idCancelamento, UserSecurityDTO user) {
        cancelamentoBoletoService.reprocessarBoletosComErro(idCancelamento, user);
    }
}
