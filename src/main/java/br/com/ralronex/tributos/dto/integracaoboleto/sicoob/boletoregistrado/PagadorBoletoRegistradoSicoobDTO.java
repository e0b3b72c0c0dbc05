/*
 * Builds the payer block of a registered-boleto request from a Bloqueto's person and main address,
 * cutting each text field to a fixed length. from reads every value through boleto.getPessoa() and
 * its main address, and it delegates the street line to loadEnderecoPrincipal, which joins the
 * address parts into one string.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.boletoregistrado;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.UnidadeFederacao;

import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class PagadorBoletoRegistradoSicoobDTO {

	public String numeroCpfCnpj;
	public String nome;
	public String endereco;
	public String bairro;
	public String cidade;
	public String cep;
	public String uf;
	

	/**
	 * The boleto, its person and the main address must be non-null. Missing bairro, cidade, cep or
	 * unidade federação only leave the matching DTO field null.
	 */
	public static PagadorBoletoRegistradoSicoobDTO from(Bloqueto boleto) {
		final var dto = new PagadorBoletoRegistradoSicoobDTO();
		dto.setNumeroCpfCnpj(boleto.getPessoa().getCnpjCpfSemMascara());
		dto.setNome(StringUtils.substring(boleto.getPessoa().getNome(), 0, 50));

		dto.setEndereco(loadEnderecoPrincipal(boleto.getPessoa().getEnderecoPrincipal()));

	    // The bairro description is cut to 30 characters, so a 35-character name keeps its first
	    // 30; cidade below is cut at 40.
	    Optional.ofNullable(boleto.getPessoa().getEnderecoPrincipal().getBairro())
			.map(Bairro::getDescricao)
			.map(desc -> desc.length() > 30 ? desc.substring(0, 30) : desc)
			.ifPresent(dto::setBairro);
		
		Optional.ofNullable(boleto.getPessoa().getEnderecoPrincipal().getCidade())
	    .map(Cidade::getDescricao)
		.map(desc -> desc.length() > 40 ? desc.substring(0, 40) : desc)
		.ifPresent(dto::setCidade);

		// The CEP is turned into text and left-padded with zeros to 8 characters, so 1234567
		// becomes "01234567".
		dto.setCep(Optional.ofNullable(boleto.getPessoa().getEnderecoPrincipal().getCep())
			.map(cep -> StringUtils.leftPad(cep.toString(), 8, "0"))
			.orElse(null));
		
		Optional.ofNullable(boleto.getPessoa().getEnderecoPrincipal().getUnidadeFederacao())
			.map(UnidadeFederacao::getUnidadeFederacao)
			.ifPresent(dto::setUf);

		return dto;
	}

	private static String loadEnderecoPrincipal(final EnderecoPessoa enderecoPrincipal) {
		// Absent parts become empty strings, and normalizeSpace trims the result and collapses
		// repeated spaces, so a lone number "10" yields "10".
		var result = StringUtils.normalizeSpace(String.format("%s %s %s %s",
			Optional.ofNullable(enderecoPrincipal.getLogradouro()).map(Logradouro::getTipoLogradouroDescricao).orElse(""),
			Optional.ofNullable(enderecoPrincipal.getLogradouro()).map(Logradouro::getDescricao).orElse(""),
			Optional.ofNullable(enderecoPrincipal.getNumero()).orElse(""),
			Optional.ofNullable(enderecoPrincipal.getComplemento()).orElse("")));

		// The 40-character cut applies to the joined, normalized text.
		return StringUtils.substring(result, 0, 40);
	}
	
}
