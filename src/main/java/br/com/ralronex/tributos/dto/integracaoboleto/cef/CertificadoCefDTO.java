/*
 * Carries certificate bytes with their password and file name, built through the Lombok builder.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CertificadoCefDTO {

    private byte[] certificadoCef;
    private String senhaCertificadoCef;
    private String nomeArquivoCertificadoCef;
}
