/*
 * Downloads the WebISS payment file for yesterday and always reports the outcome through the
 * routine's notifier. execute catches any exception from the download, turns it into an error
 * message, and sends either that or a success text through enviarEmail. enviarEmail uses the
 * notifier chosen by the inherited getNotifier. No routine parameters are read, and parseFilter
 * returns null.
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
public class ImportacaoDebitosWebIssExecutor extends AgendamentoRotinaExecutorImpl {
    private final List<AgendamentoRotinaNotifier> notifiers;
    private final ImportacaoArquivoWebIssService importacaoArquivoWebIssService;
    /**
     * This is the number of days subtracted from today.
     */
    private static final Long DIA_ANTERIOR = 1L;

    @Override
    protected Object parseFilter(Map<String, String> parametros) {
        return null;
    }

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.IMPORTACAO_DEBITOS_WEBISS.equals(agendamentoRotina.getRotina());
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
            LocalDate dataConsulta = LocalDate.now().minusDays(DIA_ANTERIOR);
            // The same date is passed as both bounds, so a run on the 10th covers only the 9th.
            importacaoArquivoWebIssService.downloadArquivoPagamentoWebIss(dataConsulta, dataConsulta);
            mensagemEmail = "Download do arquivo do webiss realizado com sucesso";
        } catch (Exception e) {
            mensagemEmail = String.format("Erro ao fazer o download do arquivo do WEBISS. Erro: %s ", e.getMessage());
            log.error(mensagemEmail, e);
        }

        this.enviarEmail(agendamentoRotina, mensagemEmail);
    }

    /**
     * Delegates to whichever notifier the inherited getNotifier returns for this routine.
     */
    public void enviarEmail(AgendamentoRotina agendamentoRotina, String mensagem) {
        this.getNotifier(agendamentoRotina).notify(agendamentoRotina, mensagem);
    }

}
