/*
 * Holds a certificate's raw bytes with its password and file name.
 */
package br.com.ralronex.tributos.dto.sicredi;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SicrediPixCertificado {
    private byte[] certificado;
    private String senhaCertificado;
    private String nomeArquivoCertificado;
}
