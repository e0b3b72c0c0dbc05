/*
 * Flattens a registration into one table row. Shared fields come from any CadastroGeral, and rural
 * property fields are added only when the object is a CadastroRural. Nested person, district and
 * sector objects are read through Optional chains, so a missing one leaves its columns null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.rural.CadastroRural;

import java.util.Optional;

import lombok.Data;

@Data
public class CadastroRuralRowDTO {
	
	private Long idCadastro;
	
	private Long cadastroGeral;
	
	private String cnpjCpf;
	
	private String pessoaNome;

	private String nomePropriedade;
	
	private String endereco;
	
	private String distrito;
	
	private String distritoDescricao;
	
	private String setor;
	
	private String setorDescricao;
	
	private String lote;
	
	private Boolean exclusaoLogica;

	private String matricula;

	/**
	 * The argument itself must be non-null, since getId is called on it directly; null attributes
	 * inside it only leave the matching fields null.
	 */
	public static CadastroRuralRowDTO from(CadastroGeral cadastroGeral) {
		CadastroRuralRowDTO dto = new CadastroRuralRowDTO();
		Optional.ofNullable(cadastroGeral.getId()).ifPresent(dto::setIdCadastro);
		Optional.ofNullable(cadastroGeral.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
		Optional.ofNullable(cadastroGeral.getPessoa()).map(Pessoa::getCnpjCpf).ifPresent(dto::setCnpjCpf);
		Optional.ofNullable(cadastroGeral.getPessoa()).map(Pessoa::getNome).ifPresent(dto::setPessoaNome);
		Optional.ofNullable(cadastroGeral.getExclusaoLogica()).ifPresent(dto::setExclusaoLogica);

		// For any other subtype the property, address, district, sector, lot and matricula fields
		// stay null.
		if (cadastroGeral instanceof CadastroRural) {
			CadastroRural cadastroRural = (CadastroRural) cadastroGeral;
			Optional.ofNullable(cadastroRural.getNomePropriedade()).ifPresent(dto::setNomePropriedade);
			Optional.ofNullable(cadastroRural.getEndereco()).ifPresent(dto::setEndereco);
			Optional.ofNullable(cadastroRural.getDistrito()).map(Distrito::getId).ifPresent(dto::setDistrito);
			Optional.ofNullable(cadastroRural.getDistrito()).map(Distrito::getDescricao).ifPresent(dto::setDistritoDescricao);
			Optional.ofNullable(cadastroRural.getSetor()).map(Setor::getSetor).ifPresent(dto::setSetor);
			// The sector description column is filled from the sector's apelido, not from a
			// description field.
			Optional.ofNullable(cadastroRural.getSetor()).map(Setor::getApelido).ifPresent(dto::setSetorDescricao);
			Optional.ofNullable(cadastroRural.getLote()).ifPresent(dto::setLote);
			Optional.ofNullable(cadastroRural.getMatricula()).ifPresent(dto::setMatricula);
		}
		
		return dto;
	}

}
