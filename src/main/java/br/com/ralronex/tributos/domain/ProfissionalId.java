/*
 * Composite key whose only part is a one-to-one link to Pessoa through column "pessoa". When
 * serialised, the person shows only id, nome and cnpjCpf.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor
public class ProfissionalId implements Serializable {

	@OneToOne
	@JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
	@JsonIncludeProperties(value = { "id", "nome", "cnpjCpf" })
	private Pessoa pessoa;

}
