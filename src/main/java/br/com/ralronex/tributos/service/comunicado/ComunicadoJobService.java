/*
 * Sends a comunicado request to the batch job starter for its job type. Each of the four known
 * types has its own injected starter, and any other type is rejected with 400 Bad Request. The DTO
 * is passed to the starter unchanged.
 */
package br.com.ralronex.tributos.service.comunicado;

import br.com.ralronex.tributos.dto.ComunicadoServiceDTO;
import br.com.ralronex.tributos.service.batch.comunicado.ComunicadoByConsultaDebitoJobStarter;
import br.com.ralronex.tributos.service.batch.comunicado.ComunicadoGeracaoCdaJobStarter;
import br.com.ralronex.tributos.service.batch.comunicado.ComunicadoLivroDaJobStarter;
import br.com.ralronex.tributos.service.batch.comunicado.ComunicadoSimulacaoCalculoJobStarter;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@RequiredArgsConstructor
@Slf4j
public class ComunicadoJobService {
    private final ComunicadoByConsultaDebitoJobStarter comunicadoByConsultaDebitoJobStarter;
    private final ComunicadoLivroDaJobStarter comunicadoLivroDaJobStarter;
    private final ComunicadoGeracaoCdaJobStarter comunicadoGeracaoCdaJobStarter;
    private final ComunicadoSimulacaoCalculoJobStarter comunicadoSimulacaoCalculoJobStarter;

    /**
     * Exactly one starter runs per call, and any exception it throws reaches the caller. A null
     * job type makes the enum switch throw NullPointerException before any starter is called.
     */
    public void iniciarTarefa(ComunicadoServiceDTO comunicadoServiceDTO) throws Exception {
        switch (comunicadoServiceDTO.getJobType()) {
            case COMUNICADO_DEBITO:
                comunicadoByConsultaDebitoJobStarter.startJob(comunicadoServiceDTO);
                break;
            case COMUNICADO_LIVRO_DIVIDA_ATIVA:
                comunicadoLivroDaJobStarter.startJob(comunicadoServiceDTO);
                break;
            case COMUNICADO_GERACAO_CDA:
                comunicadoGeracaoCdaJobStarter.startJob(comunicadoServiceDTO);
                break;
            case COMUNICADO_SIMULACAO_CALCULO:
                comunicadoSimulacaoCalculoJobStarter.startJob(comunicadoServiceDTO);
                break;
            // Reached by any enum value that has no case above, so a new job type needs both a
            // starter field and a case here.
            default:
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "JobType não implementado");
        }

    }

}
