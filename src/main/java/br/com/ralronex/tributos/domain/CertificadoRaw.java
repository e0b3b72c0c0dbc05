package br.com.ralronex.tributos.domain;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * O certificado no formato raw
 */
@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class CertificadoRaw {

	/**
	 * O arquivo raw
	 */
	private byte[] file;

	/**
	 * O nome do arquivo
	 */
	private String name;

	/**
	 * Retorna o nome do arquivo formatado
	 *
	 * @return  O nome do certificado
	 */
	public String getFileNameFormated() {
		// Returns the stored name unchanged. Certificado's JSON filter exposes it as
		// certificadoRaw.fileNameFormated.
		return this.name;
	}
}
