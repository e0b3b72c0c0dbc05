/*
 * Writes each chunk of ProtestoRemessaItem through the item service and then settles the step's
 * outcome once all chunks are done. beforeStep runs before any chunk and fills idRemessa for the
 * write logs. afterStep runs after the last chunk and reads the idProtestoRemessa job parameter
 * again to load the remessa. In web service mode it checks the CRA return report in two stages,
 * whole send first and then each comarca. It turns any error into a FAILED status whose exit
 * description a maintainer can read.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaRetornoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRelatorioRetornoDTO;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ProtestoRemessaItemService;
import br.com.ralronex.tributos.service.ProtestoRemessaService;
import br.com.ralronex.tributos.service.integracaoprotestocra.IntegracaoProtestoCraService;

import java.util.List;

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

/**
 * Saves each chunk of items. After the step, it either sends the remessa to the CRA web service or
 * generates a text file, depending on a general parameter.
 */
@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class EnvioProtestoRemessaBatchWriter implements ItemWriter<ProtestoRemessaItem> {

        /**
         * Key of the Long job parameter that identifies the remessa. Both beforeStep and afterStep
         * read it, so the job must be launched with it.
         */
        private static final String ID_PROTESTO_REMESSA = "idProtestoRemessa";

        /**
         * Final fields filled by the constructor that Lombok generates, so Spring injects all four
         * services at creation of each step-scoped instance.
         */
        private final ProtestoRemessaItemService protestoRemessaItemService;
        private final ProtestoRemessaService protestoRemessaService;
        private final IntegracaoProtestoCraService integracaoProtestoCraService;
        private final ParametroGeralService parametroGeralService;

        /**
         * Used only for log messages in write.
         */
        private Long idRemessa;

        /**
         * Spring Batch calls this once per step execution before the first chunk, so write can
         * rely on idRemessa being set by then.
         */
        @BeforeStep
        void beforeStep(StepExecution stepExecution) {
                idRemessa = stepExecution.getJobParameters().getLong(ID_PROTESTO_REMESSA);
        }

        @Override
        public void write(List<? extends ProtestoRemessaItem> items) throws Exception {
                log.debug("Salvando itens da remessa de protesto para a remessa com id {}", idRemessa);
                // The cast holds because the step's output type is ProtestoRemessaItem.
                protestoRemessaItemService.saveAll((List<ProtestoRemessaItem>) items);
        }

        /**
         * The returned ExitStatus is combined with the step's own. Setting BatchStatus.FAILED as
         * well is what makes the job end FAILED and the job listener send the error notification.
         */
        @AfterStep
        public ExitStatus afterStep(StepExecution stepExecution) {
                // This lookup sits outside the try, so a failure here propagates instead of being
                // turned into a FAILED status.
                boolean utilizaWebService = parametroGeralService
                                .getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO,
                                                ModuloEnum.MODULO_TRIBUTARIO.getValue());
                // Everything from here on, including the database lookup, the CRA call and file
                // generation, is inside the try. Any exception becomes a FAILED step instead of
                // escaping the listener.
                try {
                        // Read again from the job parameters rather than taken from idRemessa, so
                        // this method does not depend on beforeStep having run.
                        Long idProtestoRemessa = stepExecution.getJobParameters()
                                        .getLong(ID_PROTESTO_REMESSA);
                        // The same loaded remessa feeds both branches: the web service send and
                        // the text file generation.
                        ProtestoRemessa protestoRemessa = protestoRemessaService.findOne(idProtestoRemessa);
                        if (utilizaWebService) {
                                log.debug("Iniciando geração do XML e envio da remessa com id {} para o CRA",
                                                idProtestoRemessa);

                                // The returned report is checked in a fixed order. A whole-send
                                // error is checked first, and only if that passed are the
                                // per-comarca results examined.
                                CraRelatorioRetornoDTO craRelatorioRetornoDTO = integracaoProtestoCraService
                                                .enviarRemessa(protestoRemessa);

                                // The whole send failed. The description carries the file name,
                                // code and occurrence returned by the CRA.
                                if (craRelatorioRetornoDTO.isEnvioComErro()) {
                                        // Both the BatchStatus and the ExitStatus are set on the
                                        // execution. The returned value is that same exit status,
                                        // so the combined result stays FAILED with this
                                        // description.
                                        stepExecution.setStatus(BatchStatus.FAILED);
                                        stepExecution
                                                        .setExitStatus(ExitStatus.FAILED.addExitDescription(
                                                                        "Falha ao enviar remessa para o CRA: \n" +
                                                                                        "Nome do Arquivo: "
                                                                                        + craRelatorioRetornoDTO
                                                                                                        .getNomeArquivo()
                                                                                        + "\n" +
                                                                                        "Código da Ocorrência: "
                                                                                        + craRelatorioRetornoDTO
                                                                                                        .getCodigo()
                                                                                        + "\n" +
                                                                                        "Ocorrência: "
                                                                                        + craRelatorioRetornoDTO
                                                                                                        .getOcorrencia()
                                                                                        + "\n"));
                                        // Returning here skips the comarca check, so only the
                                        // file-level occurrence is reported when the whole send
                                        // failed.
                                        return stepExecution.getExitStatus();
                                }

                                // allMatch is true for an empty list, so a report with no comarcas
                                // counts as having no comarca errors.
                                boolean hasComarcaComErro = !craRelatorioRetornoDTO.getComarcas().stream()
                                                .allMatch(CraComarcaRetornoDTO::isRegistrosOk);

                                // Example: with three comarcas where only the second has
                                // registrosOk false, the description holds the header plus one
                                // code and occurrence pair, for the second comarca.
                                if (hasComarcaComErro) {

                                        // Starts with the same header as the whole-send failure,
                                        // so both failure kinds read alike in the notification.
                                        StringBuilder failedDescription = new StringBuilder(
                                                        "Falha ao enviar remessa para o CRA: \n");

                                        // Adds one code and occurrence pair for each comarca whose
                                        // records were not accepted.
                                        craRelatorioRetornoDTO.getComarcas().stream()
                                                        .filter(c -> !c.isRegistrosOk())
                                                        .forEach(c -> {
                                                                failedDescription.append("Código da Ocorrência: ")
                                                                                .append(c.getCodigo()).append("\n")
                                                                                .append("Ocorrência: ")
                                                                                .append(c.getOcorrencia())
                                                                                .append("\n");

                                                        });

                                        // Same pattern as the whole-send failure: mark the step
                                        // FAILED and return its exit status so the job ends
                                        // FAILED.
                                        stepExecution.setStatus(BatchStatus.FAILED);
                                        stepExecution
                                                        .setExitStatus(ExitStatus.FAILED.addExitDescription(
                                                                        failedDescription.toString()));
                                        return stepExecution.getExitStatus();
                                }

                                // This is only reached when both checks passed, so the two flags
                                // logged here are always false.
                                log.debug(
                                                "Verificação de erros no relatório de retorno do CRA. Nome do Arquivo: {}, Código: {}, Ocorrência: {}, Envio com Erro: {}, Comarca com Erro: {}",
                                                craRelatorioRetornoDTO.getNomeArquivo(),
                                                craRelatorioRetornoDTO.getCodigo(),
                                                craRelatorioRetornoDTO.getOcorrencia(),
                                                craRelatorioRetornoDTO.isEnvioComErro(),
                                                hasComarcaComErro);

                                // Reached only when the send had no error and every comarca
                                // accepted its records.
                                return ExitStatus.COMPLETED;
                        }

                        // Without the web service, only the text file is generated and nothing is
                        // sent from here.
                        log.debug("Iniciando a criação do arquivo da remessa com id {}", idProtestoRemessa);

                        // Runs only when the general parameter is false. Any exception it throws
                        // is caught below and marks the step FAILED.
                        integracaoProtestoCraService.gerarArquivoTxtRemessa(protestoRemessa, null);

                        // Logged only when file generation returned without throwing.
                        log.debug("Término da criação do arquivo da remessa com id {}", idProtestoRemessa);

                        // The file path also ends COMPLETED, so the job listener sends the success
                        // notification.
                        return ExitStatus.COMPLETED;
                } catch (Exception e) {
                        // Covers failures from the remessa lookup, the CRA send, the report checks
                        // and file generation alike.
                        stepExecution.setStatus(BatchStatus.FAILED);
                        // The Throwable overload of addExitDescription writes the exception's
                        // stack trace into the exit description.
                        stepExecution.setExitStatus(ExitStatus.FAILED.addExitDescription(e));
                        return stepExecution.getExitStatus();
                }
        }
}
