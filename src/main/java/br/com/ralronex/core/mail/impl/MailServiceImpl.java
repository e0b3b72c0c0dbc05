/*
 * Sends one e-mail over SMTP from MailParams, taking the server, credentials, default sender and
 * TLS flags from MailConfigParamsService. sendEmail resolves the sender addresses and defines a
 * MimeMessagePreparator that builds the message later. It then configures a new JavaMailSenderImpl
 * for each call and records those settings in a MailResultInfo. configIsOk checks that result, and
 * only when it passes does send run the preparator. The outcome or error text is written back into
 * the same MailResultInfo, which is returned wrapped in an AsyncResult.
 */
package br.com.ralronex.core.mail.impl;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.mail.MailConfigParamsService;
import br.com.ralronex.core.mail.MailService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

import javax.activation.DataSource;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;

/**
 * Classe responsável pelo envio de e-mails
 *
 */
public class MailServiceImpl implements MailService {

  private final Logger log = LoggerFactory.getLogger(MailServiceImpl.class);

  /**
   * Supplies the host, port, credentials, default from and TLS flags, and is read again on every
   * sendEmail call.
   */
  private final MailConfigParamsService mailConfigParams;

  @Autowired
  public MailServiceImpl(MailConfigParamsService mailConfigParams) {
    this.mailConfigParams = mailConfigParams;
  }

  /***
   * Verifica se as configurações utilizadas estão ok para envio de e-mail.
   * @param mailResultInfo dados do envio do e-mail
   * @return true se não houver nenhuma pendência de configuração
   */
  private boolean configIsOk(MailResultInfo mailResultInfo) {

    // Each missing setting appends one line, so several problems are reported together; for
    // example, a blank server and port 0 give two lines.
    StringBuilder validationResult = new StringBuilder();

    if (StringUtils.isBlank(mailResultInfo.getServer())) {
      validationResult.append("Servidor SMTP não foi informado. \n");
    }

    if (StringUtils.isBlank(mailResultInfo.getUser())) {
      validationResult.append("Usuário SMTP não foi informado. \n");
    }

    // The port is numeric, so zero or a negative value stands for a port that was not informed.
    if (mailResultInfo.getPort() <= 0) {
      validationResult.append("Porta SMTP não foi informada. \n");
    }

    if (StringUtils.isBlank(mailResultInfo.getTo())) {
      validationResult.append("Email do destinatário não foi informado. \n");
    }

    String result = validationResult.toString();
    // The message is only overwritten when something failed; otherwise the existing text is left
    // untouched.
    if (!result.isEmpty()) {
      mailResultInfo.setMessage(result);
    }

    return result.isEmpty();
  }

  /**
   *
   * @param mailParams parametros para envio do e-mail
   * @return dados do e-mail para acompanhamento da execução
   */
  @Override
  @Async
  public Future<MailResultInfo> sendEmail(MailParams mailParams) {

    // The first non-blank value wins: the request's from, then the configured from, then the SMTP
    // user name. For example, a blank request from with a configured from of "a@x" gives "a@x",
    // and with both blank the user name is used.
    String from = StringUtils.firstNonBlank(mailParams.getFrom(), mailConfigParams.getFrom(), mailConfigParams.getUserName());
    // Unlike from, the envelope sender never falls back to the user name, so it can stay null,
    // which skips the Sender header and the mail.smtp.from property below.
    String envelopeFrom = StringUtils.firstNonBlank(mailParams.getEnvelopeFrom(), mailConfigParams.getFrom());


    log.debug("Send e-mail to '{}' from '{}' with envelope from '{}'", mailParams.getTo(), from, envelopeFrom);

    // The lambda only runs inside javaMailSender.send, so a bad address or an attachment that
    // fails validate only shows up while sending, after the configuration check.
    MimeMessagePreparator messagePreparator = mimeMessage -> {
      MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage, mailParams.isMultipart(), mailParams.getEncoding());

      // The display email and name override the resolved from; with only a name, that name is
      // paired with the resolved from address.
      if (StringUtils.isNotBlank(mailParams.getDisplayEmail()) && StringUtils.isNotBlank(mailParams.getDisplayName())) {
        messageHelper.setFrom(mailParams.getDisplayEmail(), mailParams.getDisplayName());
      } else if (StringUtils.isNotBlank(mailParams.getDisplayEmail())) {
        messageHelper.setFrom(mailParams.getDisplayEmail());
      } else if (StringUtils.isNotBlank(mailParams.getDisplayName())) {
        messageHelper.setFrom(from, mailParams.getDisplayName());
      } else {
        messageHelper.setFrom(from);
      }

      // The recipients come from the same comma-separated to string that configIsOk requires to be
      // non-blank.
      messageHelper.setTo(buildToAddress(mailParams));
      messageHelper.setSubject(mailParams.getSubject());
      messageHelper.setText(mailParams.getContent(), mailParams.isHtml());

      if (StringUtils.isNotBlank(mailParams.getReplyTo())) {
        messageHelper.setReplyTo(mailParams.getReplyTo());
      }

      // Sets the Sender header to the envelope address; the same value also goes into
      // mail.smtp.from, which drives the SMTP MAIL FROM command.
      if (StringUtils.isNotBlank(envelopeFrom)) {
        mimeMessage.setSender(new InternetAddress(envelopeFrom));
      }

      // Custom headers are applied after the helper's own fields, so a header with the same name
      // as one set above replaces it.
      if (Objects.nonNull(mailParams.getHeaders())) {
        for (Map.Entry<String, String> entry : mailParams.getHeaders().entrySet()) {
          mimeMessage.setHeader(entry.getKey(), entry.getValue());
        }
      }

      // Each attachment is validated and then copied into a byte-array data source carrying its
      // content type; adding it relies on multipart being true in the params.
      if (Objects.nonNull(mailParams.getAttachments()) && !mailParams.getAttachments().isEmpty()) {
        for (MailAttachment attachment : mailParams.getAttachments()) {
          attachment.validate();
          DataSource dataSource = new ByteArrayDataSource(attachment.getBytes(), attachment.getContentType());
          messageHelper.addAttachment(attachment.getFileName(), dataSource);
        }
      }


    };

    // A new sender is built from the current configuration on every call, so a configuration
    // change takes effect on the next e-mail.
    JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
    javaMailSender.setHost(mailConfigParams.getHost());
    javaMailSender.setPort(mailConfigParams.getPort());
    javaMailSender.setUsername(mailConfigParams.getUserName());
    javaMailSender.setPassword(mailConfigParams.getPassword());
    // Authentication is always enabled, while SSL and STARTTLS come from the configuration, with a
    // null flag written as "false".
    javaMailSender.getJavaMailProperties().setProperty("mail.smtp.auth", "true");
    javaMailSender.getJavaMailProperties().setProperty("mail.smtp.ssl.enable", booleanToString(mailConfigParams.isSSL()));
    javaMailSender.getJavaMailProperties().setProperty("mail.smtp.starttls.enable", booleanToString(mailConfigParams.isSTARTTLS()));

    if (StringUtils.isNotBlank(envelopeFrom)) {
      javaMailSender.getJavaMailProperties().setProperty("mail.smtp.from", envelopeFrom);
    }

    // The result mirrors the sender's actual settings, and the TLS flags are read back from the
    // properties just set, which booleanToString always fills with "true" or "false".
    MailResultInfo mailResultInfo = MailResultInfo.builder()
        .server(javaMailSender.getHost())
        .port(javaMailSender.getPort())
        .user(javaMailSender.getUsername())
        .password(javaMailSender.getPassword())
        .starttls(javaMailSender.getJavaMailProperties().getProperty("mail.smtp.starttls.enable").equals("true"))
        .ssl(javaMailSender.getJavaMailProperties().getProperty("mail.smtp.ssl.enable").equals("true"))
        .to(mailParams.getTo())
        .from(from)
        .message("")
        .build();

    // With a missing server, user, port or recipient the mail is not sent; success is left unset
    // and the message lists the problems.
    if (!configIsOk(mailResultInfo)) {
      return new AsyncResult<>(mailResultInfo);
    }

    // Only Spring's MailException is caught; on success the message is replaced by a fixed
    // confirmation text.
    try {
      javaMailSender.send(messagePreparator);
      mailResultInfo.setSuccess(Boolean.TRUE);
      mailResultInfo.setMessage("E-mail enviado com sucesso.");
    } catch (MailException e) {
      mailResultInfo.setSuccess(Boolean.FALSE);
      mailResultInfo.setMessage(e.getMessage());
      log.error(mailResultInfo.toString());
    }
    return new AsyncResult<>(mailResultInfo);
  }

  /**
   * Gera os endereços a partir dos destinatários separados por vírgula;
   * endereços inválidos são ignorados.
   *
   * @param mailParams para envio de email
   * @return array de internetAddress dos emails
   */
  private InternetAddress[] buildToAddress(MailParams mailParams) {

    // A blank to yields an empty array instead of being parsed.
    if (mailParams.getTo().isBlank()) {
      return new InternetAddress[]{};
    }

    List<InternetAddress> toAddresses = new ArrayList<>();

    List<String> emails = List.of(mailParams.getTo().split(","));

    for (String email : emails) {

      try {
        InternetAddress[] parsed = InternetAddress.parse(email);
        // Only the first parsed address of each piece is kept, and a piece that parses to nothing
        // adds none.
        if (parsed.length > 0) {
          toAddresses.add(parsed[0]);
        }
      } catch (AddressException e) {
        log.error(e.getMessage());
      }
    }

    InternetAddress[] array = new InternetAddress[toAddresses.size()];

    return toAddresses.toArray(array);
  }

  private String booleanToString(Boolean value) {

    // Null and FALSE both map to "false" and only TRUE gives "true", so the mail properties never
    // receive "null".
    return Boolean.toString(Boolean.TRUE.equals(value));
  }
}
