/*
 * Holds a certificate password and a file name as a plain bean generated by Lombok.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class CertificadoSantanderDTO {

    private String senhaCertificadoSantander;
    private String nomeArquivoCertificadoSantander;

}
