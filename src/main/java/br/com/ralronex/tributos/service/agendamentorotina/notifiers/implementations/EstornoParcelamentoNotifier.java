/*
 * Builds and emails a summary of a batch reversal of instalment plans, splitting the results into
 * plans reversed and plans that failed. The result arrives at notify as a List of
 * AiseEstornoParcelamentoDTO. An entry with a reversal id counts as reversed, one without counts
 * as failed, and both groups are listed by plan id. The id form of notify loads the routine first
 * and does nothing for an unknown id. Email is sent only when the routine enables it, to the main
 * contact of the person matched by the routine's user.
 */
package br.com.ralronex.tributos.service.agendamentorotina.notifiers.implementations;

import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.openl.util.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class EstornoParcelamentoNotifier implements AgendamentoRotinaNotifier {

    private final MailService mailService;
    private final AgendamentoRotinaRepository repository;
    private final PessoaService pessoaService;

    /**
     * Explicit constructor through which Spring injects the mail service, the routine repository
     * and the person service.
     */
    protected EstornoParcelamentoNotifier(MailService mailService, AgendamentoRotinaRepository repository, PessoaService pessoaService) {
        this.mailService = mailService;
        this.repository = repository;
        this.pessoaService = pessoaService;
    }

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.ESTORNO_PARCELAMENTO.equals(agendamentoRotina.getRotina());
    }

    @Override
    public MailService getMailService() {
        return mailService;
    }

    @Override
    public <R> void notify(AgendamentoRotina agendamentoRotina, R resource) {
        // Only a List result leads to a message. Any other result type sends nothing.
        if (resource instanceof List) {
            this.notifyEstornos(agendamentoRotina, (List) resource);
        }
    }

    private void notifyEstornos(final AgendamentoRotina agendamentoRotina, final List<AiseEstornoParcelamentoDTO> estornos) {
        String messageContent = buildMessageContent(estornos);
        this.notifyEmail(agendamentoRotina, messageContent);
    }

    @Override
    public <R> void notify(Long id, R resource) {
        repository
                .findById(id)
                .ifPresent(agendamentoRotina -> this.notify(agendamentoRotina, resource));
    }

    private void notifyEmail(AgendamentoRotina agendamentoRotina, String message) {
        // The email flag on the routine is checked before the recipient lookup. When the flag is
        // off, no person query or mail happens.
        if(agendamentoRotina.shouldSendEmail()) {
            MailParams mailParams = buildMailParams(agendamentoRotina, message);
            this.notifyByEmail(mailParams);
        }
    }

    private MailParams buildMailParams(AgendamentoRotina agendamentoRotina, String content) {
        Pessoa pessoa = pessoaService.findByCnpjCpf(agendamentoRotina.getUsuario());

        return MailParams.builder()
                .to(pessoa.getContatoPrincipal().getEmail())
                .subject("Agendamento de rotina " + agendamentoRotina.getId() + " - "
                        + "Estorno de Parcelamento em Lote")
                .multipart(false)
                .content(content)
                .html(false)
                .build();
    }

    private String buildMessageContent(List<AiseEstornoParcelamentoDTO> estornos) {
        String messageTemplate = "Rotina de estorno de parcelamento em lote foi executada. ";
        // Entries with a non-null reversal id are joined by their plan id with commas. For
        // example, plans 10 and 11 reversed give "10,11".
        String estornados = estornos.stream()
                .filter(estorno -> Objects.nonNull(estorno.getIdEstornoParcelamento()))
                .map(estorno -> String.valueOf(estorno.getIdParcelamento()))
                .collect(Collectors.joining(","));

        // This uses the complementary null filter, so each entry lands in exactly one of the two
        // strings.
        String estornoComErro = estornos.stream()
                .filter(estorno -> Objects.isNull(estorno.getIdEstornoParcelamento()))
                .map(estorno -> String.valueOf(estorno.getIdParcelamento()))
                .collect(Collectors.joining(","));

        // A blank group is printed as NENHUM. Example: plan 10 reversed and plan 11 failed gives
        // "Parcelamentos estornados: 10. Com erro: 11". An empty list gives NENHUM for both
        // groups.
        messageTemplate += String.format("Parcelamentos estornados: %s. Com erro: %s",
                StringUtils.isBlank(estornados) ? "NENHUM" : estornados,
                StringUtils.isBlank(estornoComErro) ? "NENHUM" : estornoComErro);

        return messageTemplate;
    }
}
