/*
 * Downloads the WebISS blocked-debts file for the date two days before today and reports the
 * outcome through the routine's notifier. execute wraps the download in a catch of every
 * Exception, so either a success text or an error text is built and always sent via enviarEmail.
 * enviarEmail uses whichever notifier the inherited getNotifier picks for the routine. execute
 * reads no parameters, and parseFilter returns null.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.service.webiss.ImportacaoArquivoWebIssService;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class ImportacaoDebitosBloqueadosWebIssExecutor extends AgendamentoRotinaExecutorImpl {
    private final List<AgendamentoRotinaNotifier> notifiers;
    private final ImportacaoArquivoWebIssService importacaoArquivoWebIssService;
    /**
     * This is the number of days subtracted from today. A run on the 10th requests the file for
     * the 8th.
     */
    private static final Long QUANTIDADE_DIAS_CONSULTA = 2L;

    @Override
    protected Object parseFilter(Map<String, String> parametros) {
        return null;
    }

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS.equals(agendamentoRotina.getRotina());
    }

    @Override
    public List<AgendamentoRotinaNotifier> getNotifiers() {
        return notifiers;
    }

    @Override
    @Transactional
    public void execute(AgendamentoRotina agendamentoRotina) {
        String mensagemEmail;
        try {
            // LocalDate.now() uses the system default time zone, so the target day follows the
            // server clock.
            LocalDate dataConsulta = LocalDate.now().minusDays(QUANTIDADE_DIAS_CONSULTA);
            importacaoArquivoWebIssService.downloadArquivoDebitosBloqueadosWebIss(dataConsulta);
            mensagemEmail = "Download do arquivo de débitos bloqueados do webiss realizado com sucesso";
        } catch (Exception e) {
            mensagemEmail = String.format("Erro ao fazer o download do arquivo de débitos bloqueados do WEBISS. Erro: %s ", e.getMessage());
            log.error(mensagemEmail, e);
        }

        this.enviarEmail(agendamentoRotina, mensagemEmail);
    }

    /**
     * Sends the given text through the notifier that the inherited getNotifier returns for this
     * routine.
     */
    public void enviarEmail(AgendamentoRotina agendamentoRotina, String mensagem) {
        this.getNotifier(agendamentoRotina).notify(agendamentoRotina, mensagem);
    }

}
