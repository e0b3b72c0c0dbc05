/*
 * Holds, per entidade, a certificate password and file name for each bank's Pix integration as
 * Lombok-generated bean properties.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * toString prints only entidade, so the certificate passwords and file names do not appear in its
 * output.
 */
@Data
@NoArgsConstructor
@ToString(of = "entidade")
public class ParametroPixDTO {
    private Long entidade;
    private String senhaCertificadoItau;
    private String nomeArquivoCertificadoItau;
    private String senhaCertificadoBradesco;
    private String nomeArquivoCertificadoBradesco;
    private String senhaCertificadoSicoob;
    private String nomeArquivoCertificadoSicoob;
    private String senhaCertificadoBancoBrasil;
    private String nomeArquivoCertificadoBancoBrasil;
    private String senhaCertificadoSicredi;
    private String nomeArquivoCertificadoSicredi;
    private String senhaCertificadoDelBank;
    private String nomeArquivoCertificadoDelBank;
    /**
     * Santander's certificate is held as a nested DTO rather than a password and file name pair.
     */
    private CertificadoSantanderDTO certificadoSantander;
    private String senhaCertificadoBradescoPix;
    private String nomeArquivoCertificadoBradescoPix;
}
