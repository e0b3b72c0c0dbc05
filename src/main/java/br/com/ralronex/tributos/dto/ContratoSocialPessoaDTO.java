/*
 * Carries one partner entry of a social contract between the ContratoSocialPessoa entity and
 * callers, flattening the linked Pessoa into its id, name, CPF/CNPJ and person type. from reads an
 * entity into a new DTO, and toEntity builds a new entity back from the DTO's fields. Lombok @Data
 * supplies the getters, setters, equals and hashCode.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoSocio;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.enums.NivelProfissional;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class ContratoSocialPessoaDTO {

	private Long id;
	private Long pessoa;
	private String nome;
	private TipoPessoa tipoPessoa;
	private String cpfCnpj;
	private TipoSocio tipoSocio;
	private Boolean responsavel;
	/**
	 * Starts at zero only for DTOs built directly; from() overwrites it with the entity's value,
	 * null included.
	 */
	private BigDecimal percentualCapital = BigDecimal.ZERO;
	private LocalDate dataEntrada;
	private LocalDate dataSaida;
	private LocalDate dataRegistroOrgao;
	private NivelProfissional nivelProfissional;
	private Boolean ativo;
	
	public static ContratoSocialPessoaDTO from(ContratoSocialPessoa contratoSocialPessoa) {
		ContratoSocialPessoaDTO dto = new ContratoSocialPessoaDTO();
		dto.setId(contratoSocialPessoa.getId());
		// With no linked Pessoa, the fields pessoa, nome, cpfCnpj and tipoPessoa stay null.
		if(Optional.ofNullable(contratoSocialPessoa.getPessoa()).isPresent()) {
			dto.setPessoa(contratoSocialPessoa.getPessoa().getId());
			dto.setNome(contratoSocialPessoa.getPessoa().getNome());
			dto.setCpfCnpj(contratoSocialPessoa.getPessoa().getCnpjCpf());
			dto.setTipoPessoa(contratoSocialPessoa.getPessoa().getTipoPessoa());
		}
		dto.setPercentualCapital(contratoSocialPessoa.getPercentualCapital());
		dto.setTipoSocio(contratoSocialPessoa.getTipoSocio());
		dto.setResponsavel(contratoSocialPessoa.getResponsavel());
		dto.setDataEntrada(contratoSocialPessoa.getDataEntrada());
		dto.setDataSaida(contratoSocialPessoa.getDataSaida());
		dto.setDataRegistroOrgao(contratoSocialPessoa.getDataRegistroOrgao());
		dto.setNivelProfissional(contratoSocialPessoa.getNivelProfissional());
		dto.setAtivo(contratoSocialPessoa.getAtivo());
		return dto;
	}

	public ContratoSocialPessoa toEntity() {
		// The Pessoa carries only the id, so nome, cpfCnpj and tipoPessoa are not copied back. A
		// null pessoa id still yields a Pessoa object, never a null reference.
		Pessoa pessoa = new Pessoa();
		pessoa.setId(this.pessoa);
		ContratoSocialPessoa contratoSocialPessoa = new ContratoSocialPessoa();
		contratoSocialPessoa.setId(id);
		contratoSocialPessoa.setPessoa(pessoa);
		contratoSocialPessoa.setTipoSocio(tipoSocio);
		contratoSocialPessoa.setPercentualCapital(percentualCapital);
		contratoSocialPessoa.setResponsavel(responsavel);
		contratoSocialPessoa.setDataEntrada(dataEntrada);
		contratoSocialPessoa.setDataSaida(dataSaida);
		contratoSocialPessoa.setDataRegistroOrgao(dataRegistroOrgao);
		contratoSocialPessoa.setNivelProfissional(nivelProfissional);
		contratoSocialPessoa.setAtivo(ativo);
		return contratoSocialPessoa;
	}

}
