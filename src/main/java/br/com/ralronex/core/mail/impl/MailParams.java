package br.com.ralronex.core.mail.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Parâmetros para envio de e-mail.
 *
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class MailParams {
  /**
   * Endereço de origem do e-mail
   */
  private String from;

  /**
   * se não null irá ser usado para exibir o nome de quem enviou
   */
  private String displayName;

  /**
   * se não null irá ser usado para exibir o email de quem enviou
   */
  private String displayEmail;

  /**
   * E-mail utilizado para resposta
   */
  private String replyTo;

  /**
   * e-mail informado no envelope (na linha de comando SMTP "mail from:").
   * Usado como remetente do envelope e no cabeçalho "Return-Path".
   */
  private String envelopeFrom;

  /**
   * Destinatário ou destinatários do e-mail separados por vírgula.
   */
  private String to;

  /**
   * Assunto da mensagem.
   */
  private String subject;

  /**
   * Corpo da mensagem em texto ou HTML.
   */
  private String content;

  /**
   * Encoding utilizado para o texto ou HTML.
   */
  private String encoding;

  /**
   * Indica se a mensagem tem um conteúdo multipart (anexos).
   */
  private boolean multipart;

  /**
   * Indica se deve ser enviado um HTML.
   */
  private boolean html;

  /**
   * The builder starts with an empty, mutable map, so headers can be added after build. The setter
   * and the all-args constructor can still pass null, so the sender checks for null.
   */
  @Builder.Default
  private Map<String, String> headers = new HashMap<>();

  /**
   * Same default as headers. Adding attachments also needs multipart set to true, because
   * MimeMessageHelper rejects attachments otherwise.
   */
  @Builder.Default
  private List<MailAttachment> attachments = new ArrayList<>();
}
