/*
 * Builder-only carrier for a Sicoob client certificate: its raw bytes, its password and its file
 * name.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@Builder
@ToString
@EqualsAndHashCode
public class CertificadoSicoobDTO {

    private byte[] certificadoSicoob;
    private String senhaCertificadoSicoob;
    private String nomeArquivoCertificadoSicoob;
}
