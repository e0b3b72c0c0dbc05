/*
 * Groups a certificate file's name, its raw bytes and its password in a Lombok bean with a builder
 * and both constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CertificadoDelBankDTO {

    private String nomeArquivo;
    private byte[] arquivoCertificado;
    private String senhaCertificado;

}
