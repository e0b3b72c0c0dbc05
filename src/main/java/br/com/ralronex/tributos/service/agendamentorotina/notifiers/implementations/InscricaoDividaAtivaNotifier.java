/*
 * Emails the result of the Spring Batch job behind the INSCRICAO_DIVIDA_ATIVA routine, which
 * generates a Livro. notify accepts a JobExecution and reads the generated Livro from the job's
 * execution context. It then writes a message for completed or failed runs. The id form loads the
 * routine from the repository and delegates. Mail goes out only when the routine enables it,
 * addressed to the main contact of the person found by the routine's user CNPJ/CPF.
 */
package br.com.ralronex.tributos.service.agendamentorotina.notifiers.implementations;

import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import org.springframework.batch.core.JobExecution;
import org.springframework.stereotype.Service;

@Service
public class InscricaoDividaAtivaNotifier implements AgendamentoRotinaNotifier{

    private final MailService mailService;
    private final AgendamentoRotinaRepository repository;
    private final PessoaService pessoaService;

    /**
     * Explicit constructor through which Spring injects the mail service, the routine repository
     * and the person service.
     */
    protected InscricaoDividaAtivaNotifier(MailService mailService, AgendamentoRotinaRepository repository, PessoaService pessoaService) {
        this.mailService = mailService;
        this.repository = repository;
        this.pessoaService = pessoaService;
    }

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.INSCRICAO_DIVIDA_ATIVA.equals(agendamentoRotina.getRotina());
    }

    @Override
    public MailService getMailService() {
        return mailService;
    }

    @Override
    public <R> void notify(AgendamentoRotina agendamentoRotina, R resource) {
        // Results that are not a JobExecution are ignored.
        if (resource instanceof JobExecution) {
            this.notifyBatchStatus(agendamentoRotina, (JobExecution) resource);
        }
    }

    @Override
    public <R> void notify(Long id, R resource) {
        repository
                .findById(id)
                .ifPresent(agendamentoRotina -> this.notify(agendamentoRotina, resource));
    }

    private void notifyBatchStatus(AgendamentoRotina agendamentoRotina, JobExecution jobExecution) {
        String messageContent = buildMessageContent(jobExecution);
        this.notifyEmail(agendamentoRotina, messageContent);
    }

    private void notifyEmail(AgendamentoRotina agendamentoRotina, String message) {
        if(agendamentoRotina.shouldSendEmail()) {
            MailParams mailParams = buildMailParams(agendamentoRotina, message);
            this.notifyByEmail(mailParams);
        }
    }

    private MailParams buildMailParams(AgendamentoRotina agendamentoRotina, String message) {
        Pessoa pessoa = pessoaService.findByCnpjCpf(agendamentoRotina.getUsuario());

        return MailParams.builder()
                .to(pessoa.getContatoPrincipal().getEmail())
                .subject("Agendamento de rotina " + agendamentoRotina.getId() + " - "
                        + "Geração de Livro de Dívida Ativa")
                .multipart(false)
                .content(message)
                .html(false)
                .build();
    }


    private String buildMessageContent(JobExecution jobExecution) {
        // The context entry stored under "livro" is cast to Livro. A null value is checked only in
        // the COMPLETED branch.
        Livro livro = (Livro) jobExecution.getExecutionContext().get("livro");
        String messageTemplate = "Rotina de geração de livro de dívida ativa foi executada";
        // The message starts empty and is returned unchanged in three cases: statuses other than
        // COMPLETED and FAILED, and COMPLETED when no book was stored. In those cases the email
        // body is empty.
        String message = "";

        switch (jobExecution.getStatus()) {
            case COMPLETED:
                // The book is identified by its composite id as livro/exercicio. For example,
                // livro 3 gives "Livro gerado: 3/" followed by the exercicio value.
                if (livro != null) {
                    message = String.format("Rotina de geração de livro de dívida ativa foi executada com sucesso." +
                            " Livro gerado: %s/%s", livro.getId().getLivro(), livro.getId().getExercicio());
                }
                break;

            case FAILED:
                // Only the message of the first recorded failure exception is included.
                message = String.format("Rotina de geração de livro de dívida ativa foi executada com falha. Motivo: %s",
                        jobExecution.getFailureExceptions().get(0).getMessage());
                break;

        }

        // The routine's email flag is still checked by the caller, so an empty message is sent
        // whenever email is enabled.
        return message;
    }
}
