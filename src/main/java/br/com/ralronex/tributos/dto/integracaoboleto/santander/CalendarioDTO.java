/*
 * Holds a charge's expiry in seconds and its creation time; outbound requests use the seconds-only
 * constructor.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CalendarioDTO implements Serializable {
	
	private Long expiracao;
	private LocalDateTime criacao;

	public CalendarioDTO(Long expiracao) {
		this.expiracao = expiracao;
	}
}
