/*
 * Flattens an ITBI owner record into an integration payload. The person becomes a bare id, the
 * owner type becomes a string value, and the principal flag becomes a string made by
 * BooleanToStringUtils. from fills it through the Builder and takes the Vinculo as a separate
 * argument rather than reading it from the owner record.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.ProprietarioItbi;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProprietarioItbiElogeoDTO {
	
	private Long pessoa;

	private String tipo;
	
	private VinculoElogeoDTO vinculo;

	private String principal;

	/**
	 * There is no default here, unlike ProprietarioElogeoDTO, so an unset percentage stays null.
	 */
	private BigDecimal percentual;
	
	public ProprietarioItbiElogeoDTO() {
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Reads the person and the type through the composite id, so entity.getId() and its parts must
	 * be non-null or a NullPointerException follows.
	 */
	public static ProprietarioItbiElogeoDTO from(ProprietarioItbi entity, Vinculo vinculoEntity) {
		return builder()
				.pessoa(entity.getId().getPessoa().getId())
				.tipo(entity.getId().getTipoProprietarioItbi().getValue())
				.vinculo(VinculoElogeoDTO.from(vinculoEntity))
				.principal(entity.getPrincipal())
				.percentual(entity.getPercentual())
				.build();
	}
	
	public static final class Builder {
		private Long pessoa;
		private String tipo;
		private VinculoElogeoDTO vinculo;
		private String principal;
		private BigDecimal percentual;
		
		private Builder() {
		}

		public Builder pessoa(Long pessoa) {
			this.pessoa = pessoa;
			return this;
		}

		public Builder tipo(String tipo) {
			this.tipo = tipo;
			return this;
		}

		public Builder vinculo(VinculoElogeoDTO vinculo) {
			this.vinculo = vinculo;
			return this;
		}

		public Builder principal(boolean principal) {
			this.principal = BooleanToStringUtils.getBooleanAsString(principal);
			return this;
		}

		public Builder percentual(BigDecimal percentual) {
			this.percentual = percentual;
			return this;
		}
		
		public ProprietarioItbiElogeoDTO build() {
			ProprietarioItbiElogeoDTO dto = new ProprietarioItbiElogeoDTO();
			dto.setPessoa(this.pessoa);
			dto.setTipo(this.tipo);
			dto.setVinculo(this.vinculo);
			dto.setPrincipal(this.principal);
			dto.setPercentual(this.percentual);
			return dto;
		}
	}
}
