/*
 * Writes the remittance items and, once the step has completed, may send the remittance to the
 * CRA. beforeStep caches the remittance id from the job parameters, write flattens each chunk's
 * lists into a single saveAll call, and afterStep runs only after all chunks are done. When either
 * of two general parameters is on, afterStep sends the remittance. A file-level rejection, a
 * comarca-level rejection or any exception then becomes a FAILED step with a descriptive exit
 * status.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaRetornoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRelatorioRetornoDTO;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ProtestoRemessaItemService;
import br.com.ralronex.tributos.service.ProtestoRemessaService;
import br.com.ralronex.tributos.service.integracaoprotestocra.IntegracaoProtestoCraService;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class GerarProtestoRemessaBatchWriter implements ItemWriter<List<ProtestoRemessaItem>> {

    private static final String ID_PROTESTO_REMESSA = "idProtestoRemessa";

    private final ProtestoRemessaItemService protestoRemessaItemService;
    private final ProtestoRemessaService protestoRemessaService;
    private final IntegracaoProtestoCraService integracaoProtestoCraService;
    private final ParametroGeralService parametroGeralService;

    /**
     * Filled by beforeStep and used only in the write log. The bean is step scoped, so the value
     * belongs to one step execution.
     */
    private Long idRemessa;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        // The config's validator makes this key mandatory, so it is present whenever the step
        // runs.
        idRemessa = stepExecution.getJobParameters().getLong(ID_PROTESTO_REMESSA);
    }

    @Override
    public void write(List<? extends List<ProtestoRemessaItem>> items) throws Exception {
        log.debug("Salvando itens da remessa de protesto para a remessa com id {}", idRemessa);
        // Example: a chunk of three lists sized 2, 0 and 1 becomes three items in one saveAll
        // call. An empty list adds nothing.
        List<ProtestoRemessaItem> flattenedItems = items.stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        protestoRemessaItemService.saveAll(flattenedItems);
    }

    /**
     * The returned ExitStatus goes back to Spring Batch as this listener's result for the step.
     */
    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution) {
        // A step that did not complete keeps its own exit status and nothing is sent, so the CRA
        // only receives a remittance whose items were all written.
        if (stepExecution.getStatus() != BatchStatus.COMPLETED) {
            return stepExecution.getExitStatus();
        }
        // Either flag turns sending on. Both are read when the step ends, not when it starts.
        boolean utilizaWebService = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO);
        boolean utilizaWebServiceCra21 = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO);
        // The lookup, the send and the report checks share one handler, so any exception among
        // them fails the step instead of escaping the listener.
        try {
            if (utilizaWebService || utilizaWebServiceCra21) {
                Long idProtestoRemessa = stepExecution.getJobParameters().getLong(ID_PROTESTO_REMESSA);
                // Reloaded from the job parameter id, since the writer keeps no copy of the
                // remessa.
                ProtestoRemessa protestoRemessa = protestoRemessaService.findOne(idProtestoRemessa);
                log.debug("Iniciando geração do XML e envio da remessa com id {} para o CRA", idProtestoRemessa);
                // The report is checked in two stages: the whole-file error flag first, then each
                // comarca.
                CraRelatorioRetornoDTO craRelatorioRetornoDTO = integracaoProtestoCraService.enviarRemessa(protestoRemessa);
                // Whole-file rejection: the step is marked FAILED with the file name, code and
                // occurrence in the exit description, and the comarca check is skipped.
                if(craRelatorioRetornoDTO.isEnvioComErro()) {
                    stepExecution.setStatus(BatchStatus.FAILED);
                    stepExecution.setExitStatus(ExitStatus.FAILED.addExitDescription("Falha ao enviar remessa para o CRA: \n" +
                            "Nome do Arquivo: " + craRelatorioRetornoDTO.getNomeArquivo() + "\n" +
                            "Código da Ocorrência: " + craRelatorioRetornoDTO.getCodigo() + "\n" +
                            "Ocorrência: " + craRelatorioRetornoDTO.getOcorrencia() + "\n"));

                    return stepExecution.getExitStatus();
                }

                // allMatch is true on an empty list, so a report with no comarcas counts as
                // success.
                boolean hasComarcaComErro = !craRelatorioRetornoDTO.getComarcas()
                        .stream().allMatch(CraComarcaRetornoDTO::isRegistrosOk);
                // Example: comarcas with registrosOk true and false make allMatch false, so this
                // flag is true and only the second comarca is described.
                if(hasComarcaComErro) {
                    StringBuilder failedDescription = new StringBuilder("Falha ao enviar remessa para o CRA: \n");

                    // Lists only the rejecting comarcas, one code/occurrence pair each.
                    craRelatorioRetornoDTO.getComarcas()
                            .stream().filter(comarca -> !comarca.isRegistrosOk())
                            .forEach(comarca -> failedDescription.append("Código da Ocorrência: ").append(comarca.getCodigo()).append("\n")
                                    .append("Ocorrência: ").append(comarca.getOcorrencia()).append("\n"));
                    // The step status is set as well as the exit status, so the step itself is
                    // recorded as failed.
                    stepExecution.setStatus(BatchStatus.FAILED);
                    stepExecution.setExitStatus(ExitStatus.FAILED.addExitDescription(failedDescription.toString()));

                    return stepExecution.getExitStatus();
                }

                // Reached only after both checks pass, so the logged error flags are false here.
                log.debug("Verificação de erros no relatório de retorno do CRA. Nome do Arquivo: {}, Código: {}, Ocorrência: {}, Envio com Erro: {}, Comarca com Erro: {}",
                        craRelatorioRetornoDTO.getNomeArquivo(),
                        craRelatorioRetornoDTO.getCodigo(),
                        craRelatorioRetornoDTO.getOcorrencia(),
                        craRelatorioRetornoDTO.isEnvioComErro(),
                        hasComarcaComErro);
            }
            // Also reached when both flags are off, with nothing sent.
            return ExitStatus.COMPLETED;

        } catch (Exception e) {
            stepExecution.setStatus(BatchStatus.FAILED);
            // The Throwable overload of addExitDescription records the exception's stack trace in
            // the description.
            stepExecution.setExitStatus(ExitStatus.FAILED.addExitDescription(e));
            return stepExecution.getExitStatus();
        }
    }
}
