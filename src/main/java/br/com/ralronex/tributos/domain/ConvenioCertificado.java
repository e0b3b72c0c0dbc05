/*
 * JPA entity storing one certificate per Convenio in table tribconveniocertificado: the raw file
 * bytes, its password and its file name, linked one-to-one through the convenio column.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "tribconveniocertificado")
public class ConvenioCertificado implements EloEntity<Long> {
	@Id
	@EloSequence(applyOnMerge = true, sequenceName = "SEQ_CONVENIOCERTIFICADO")
	private Long id;

	/**
	 * Loaded lazily and left out of JSON, so serializing a certificate does not include its
	 * Convenio.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "convenio")
	@JsonIgnore
	private Convenio convenio;

	private byte[] certificado;

	@Length(max = 100)
	private String senhaCertificado;

	@Length(max = 100)
	private String nomeArquivo;

	/**
	 * Returns true only for a non-null, non-empty array; an empty byte array counts as no
	 * certificate.
	 */
	public @JsonIgnore boolean possuiCertificado() {
		return certificado != null && certificado.length > 0;
	}
}
