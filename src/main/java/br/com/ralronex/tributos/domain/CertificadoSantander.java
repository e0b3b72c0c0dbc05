/*
 * Embeddable value that keeps a certificate's bytes, its password and its file name in three named
 * columns of the owning entity's table.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class CertificadoSantander {
	@JsonIgnore
	@Column(name = "certificadosantander")
	private byte[] certificado;

	@Column(name = "senhacertificadosantander")
	private String senhaCertificadoSantander;

	@Column(name = "nomecertificadosantander")
	private String nomeArquivoCertificadoSantander;
}
