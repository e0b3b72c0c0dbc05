/*
 * Holds a certificate file's name, raw bytes and password, created through Lombok's builder or
 * either constructor.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CertificadoBradescoDTO {

  private String nomeArquivo;
  private byte[] arquivoCertificado;
  private String senhaCertificado;
}
