/*
 * Holds one e-mail attachment (file name, raw bytes and content type), built through the generated
 * builder, and checks that all three are present before the sender turns it into a MIME part.
 */
package br.com.ralronex.core.mail.impl;

import java.util.Objects;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Arquivo em anexo de e-mail
 *
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class MailAttachment {

  /**
   * Nome do arquivo
   */
  private String fileName;

  /**
   * Dados do arquivo
   */
  private byte[] bytes;

  /**
   * Tipo do conteudo do arquivo
   */
  private String contentType;

  /**
   * Stops at the first missing field with an IllegalArgumentException, checking the name, then the
   * bytes, then the type. An empty string or a zero-length array counts as missing.
   */
  public void validate() {
    if (Objects.isNull(fileName) || fileName.isEmpty()) {
      throw new IllegalArgumentException("File name cannot be null or empty");
    }
    if (Objects.isNull(bytes) || bytes.length == 0) {
      throw new IllegalArgumentException("File bytes cannot be null or empty");
    }
    if (Objects.isNull(contentType) || contentType.isEmpty()) {
      throw new IllegalArgumentException("Content type cannot be null or empty");
    }
  }
}
