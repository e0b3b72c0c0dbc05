/*
 * Carries an owner (Proprietario) between the domain entity and the integration payload, with its
 * yes/no flags held as strings. from reads the entity through the Builder, whose boolean setters
 * turn each flag into a string with BooleanToStringUtils. toEntity goes the other way: it parses
 * those strings back and takes Pessoa and Vinculo entities from the caller instead of converting
 * the nested DTOs. The validation annotations only act when a validator is run on the object.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.math.BigDecimal;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProprietarioElogeoDTO {
	
	private Long codigo;
	
	@NotNull
	private String principal;
	
	@NotNull
	private BigDecimal percentual = BigDecimal.ZERO;
	
	@NotNull
	private String coResponsavelPrincipal;
	
	@NotNull
	@Valid
	private PessoaElogeoDTO pessoa;
	
	@NotNull
	@Valid
	private VinculoElogeoDTO vinculo;
	
	public static Builder builder() {
		return new Builder();
	}

	public static ProprietarioElogeoDTO from(Proprietario entity) {
		// The nested pessoa and vinculo are converted by their own DTOs' from methods, while the
		// flags go through the boolean Builder setters, so the entity getters must yield a boolean
		// value at this point.
		return builder()
				.codigo(entity.getId())
				.principal(entity.getPrincipal())
				.percentual(entity.getPercentual())
				.coResponsavelPrincipal(entity.getCoResponsavelPrincipal())
				.pessoa(PessoaElogeoDTO.from(entity.getPessoa()))
				.vinculo(VinculoElogeoDTO.from(entity.getVinculo()))
				.build();
	}
	
	/**
	 * Leaves the nested pessoa and vinculo DTOs unused, so the caller must look up the matching
	 * entities before calling this.
	 */
	public Proprietario toEntity(Pessoa pessoa, Vinculo vinculo) {
		Proprietario entity = new Proprietario();
		entity.setId(this.getCodigo());
		// A null flag string skips the setter, leaving whatever default Proprietario gives the
		// field rather than forcing false.
		Optional.ofNullable(this.getPrincipal()).ifPresent(principal -> entity.setPrincipal(BooleanToStringUtils.getStringAsBoolean(principal)));
		entity.setPercentual(this.getPercentual());
		Optional.ofNullable(this.getCoResponsavelPrincipal()).ifPresent(coResp -> entity.setCoResponsavelPrincipal(BooleanToStringUtils.getStringAsBoolean(coResp)));
		entity.setPessoa(pessoa);
		entity.setVinculo(vinculo);
		return entity;
	}

	public static final class Builder {
		private Long codigo;
		private String principal;
		private BigDecimal percentual = BigDecimal.ZERO;
		private String coResponsavelPrincipal;
		private PessoaElogeoDTO pessoa;
		private VinculoElogeoDTO vinculo;
		
		private Builder() {
			 
		}
		
		public Builder codigo(Long codigo) {
			this.codigo = codigo;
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

		public Builder coResponsavelPrincipal(boolean coResponsavelPrincipal) {
			this.coResponsavelPrincipal = BooleanToStringUtils.getBooleanAsString(coResponsavelPrincipal);
			return this;
		}

		public Builder pessoa(PessoaElogeoDTO pessoa) {
			this.pessoa = pessoa;
			return this;
		}

		public Builder vinculo(VinculoElogeoDTO vinculo) {
			this.vinculo = vinculo;
			return this;
		}
		
		public ProprietarioElogeoDTO build() {
			ProprietarioElogeoDTO proprietarioElogeoDTO = new ProprietarioElogeoDTO();
			proprietarioElogeoDTO.setCodigo(this.codigo);
			proprietarioElogeoDTO.setPrincipal(this.principal);
			proprietarioElogeoDTO.setPercentual(this.percentual);
			proprietarioElogeoDTO.setCoResponsavelPrincipal(this.coResponsavelPrincipal);
			proprietarioElogeoDTO.setPessoa(this.pessoa);
			proprietarioElogeoDTO.setVinculo(this.vinculo);
			return proprietarioElogeoDTO;
		}
	}
}
