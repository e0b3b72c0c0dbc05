/*
 * Carries a certificate file's raw bytes with its password, built through the Lombok builder or
 * either constructor.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CertificadoBBDTO {

	private byte[] arquivoCertificado;
	private String senhaCertificado;
}
