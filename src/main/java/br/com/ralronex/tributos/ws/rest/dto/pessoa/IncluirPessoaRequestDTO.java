/*
 * Converts a PessoaDTO into the JSON request body for including a person, and converts that body
 * back. from copies only the non-null fields and always stamps today's date as dataEmissao. It
 * adds one residential address only when the address passes enderecoIsValid, and it always adds
 * one contact. toPessoaDTO reads back only the first address and first contact. The booleans
 * travel as strings through the JsonGetter/JsonSetter pairs, and convertToUpperCase rewrites this
 * object and each nested item in place.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.util.BooleanToStringUtils;
import br.com.ralronex.tributos.util.ConvertToUpperCase;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
public class IncluirPessoaRequestDTO {

	/**
	 * Written under the key "ClassName" with a fixed default, so every instance built here sends
	 * the same value.
	 */
	@JsonProperty("ClassName")
	private String className = "TPessoaXML";

	@JsonFormat(shape = JsonFormat.Shape.STRING)
	private TipoPessoa tipoPessoa;

	private String nome;

	private String nomeFantasia;

	private String cnpjCpf;

	private String rg;

	private String orgaoEmissor;

	/**
	 * Read and written as a string of two-digit day, two-digit month and four-digit year joined by
	 * hyphens.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
	private LocalDate dataEmissao;

	private String estadoEmissor;

	private String inscricaoEstadual;

	private String activeFormOrigem;

	/**
	 * FALSE is only the starting value: from and setVisivelNfseJson both overwrite it, so it can
	 * end up null.
	 */
	private Boolean visivelNfse = Boolean.FALSE;

	private Boolean orgaoPublico = Boolean.FALSE;

	/**
	 * The holder is created eagerly so that from and convertToUpperCase can call getEnderecos()
	 * without checking this field for null.
	 */
	@JsonProperty("ListaEndereco")
	private EnderecoPessoaTransportDTO enderecos = new EnderecoPessoaTransportDTO();

	@JsonProperty("ListaContato")
	private ContatoPessoaTransportDTO contatos = new ContatoPessoaTransportDTO();

	/**
	 * A null field in dto leaves this object's default in place, while tipoPessoa is parsed
	 * through TipoPessoa.fromString; dto itself must not be null.
	 */
	public static IncluirPessoaRequestDTO from(PessoaDTO dto) {
		IncluirPessoaRequestDTO incluirPessoaDTO = new IncluirPessoaRequestDTO();

		Optional.ofNullable(dto.getTipoPessoa()).map(TipoPessoa::fromString).ifPresent(incluirPessoaDTO::setTipoPessoa);
		Optional.ofNullable(dto.getNome()).ifPresent(incluirPessoaDTO::setNome);
		Optional.ofNullable(dto.getCnpjCpf()).ifPresent(incluirPessoaDTO::setCnpjCpf);
		Optional.ofNullable(dto.getActiveFormOrigem()).ifPresent(incluirPessoaDTO::setActiveFormOrigem);
		// Always the current date, whatever dto holds.
		incluirPessoaDTO.setDataEmissao(LocalDate.now());
		// Copied even when null, which replaces the FALSE default.
		incluirPessoaDTO.setOrgaoPublico(dto.getOrgaoPublico());
		incluirPessoaDTO.setVisivelNfse(dto.getVisivelNfse());

		// If any of logradouro, cidade, bairro or uf is blank, no address is sent and
		// ListaEndereco stays empty; numero, complemento, CEP and the code fields are optional.
		if (enderecoIsValid(dto)) {
			EnderecoPessoaRequestDTO enderecoPessoaDTO = new EnderecoPessoaRequestDTO();
			enderecoPessoaDTO.setTipoEndereco(EnderecoTipo.RESIDENCIAL);
			Optional.ofNullable(dto.getLogradouro()).ifPresent(enderecoPessoaDTO::setLogradouro);
			Optional.ofNullable(dto.getBairro()).ifPresent(enderecoPessoaDTO::setBairro);
			Optional.ofNullable(dto.getNumero()).ifPresent(enderecoPessoaDTO::setNumero);
			Optional.ofNullable(dto.getComplemento()).ifPresent(enderecoPessoaDTO::setComplemento);
			Optional.ofNullable(dto.getCidade()).ifPresent(enderecoPessoaDTO::setCidade);
			Optional.ofNullable(dto.getUf()).ifPresent(enderecoPessoaDTO::setUnidadeFederacao);
			Optional.ofNullable(dto.getCep()).ifPresent(enderecoPessoaDTO::setCep);
			Optional.ofNullable(dto.getCodigoCidadeAise()).ifPresent(enderecoPessoaDTO::setCodigoCidade);
			Optional.ofNullable(dto.getCodigoBairroAise()).ifPresent(enderecoPessoaDTO::setCodigoBairro);
			Optional.ofNullable(dto.getCodigoLogradouroAise()).ifPresent(enderecoPessoaDTO::setCodigoLogradouro);
			Optional.ofNullable(dto.getCodigoTipoLogradouroAise()).ifPresent(enderecoPessoaDTO::setCodigoTipoLogradouro);
			incluirPessoaDTO.getEnderecos().getItems().add(enderecoPessoaDTO);
		}

		// A contact is added even when email and celular are both null, and its name repeats the
		// person's nome.
		ContatoPessoaRequestDTO contatoPessoaRequestDTO = new ContatoPessoaRequestDTO();
		Optional.ofNullable(dto.getEmail()).ifPresent(contatoPessoaRequestDTO::setEmail);
		Optional.ofNullable(dto.getCelular()).ifPresent(contatoPessoaRequestDTO::setTelefoneCelular);
		Optional.ofNullable(dto.getNome()).ifPresent(contatoPessoaRequestDTO::setNome);

		incluirPessoaDTO.getContatos().getItems().add(contatoPessoaRequestDTO);

		return incluirPessoaDTO;
	}

	/**
	 * Only the first address and the first contact are read back; the contact name and the address
	 * type are not copied. The checks below cover a body whose lists arrived null or empty.
	 */
	public PessoaDTO toPessoaDTO() {
		PessoaDTO pessoaDTO = new PessoaDTO();

		boolean possuiEndereco = enderecos != null && enderecos.getItems() != null && !enderecos.getItems().isEmpty();
		boolean possuiContato = contatos != null && contatos.getItems() != null && !contatos.getItems().isEmpty();

		Optional.ofNullable(tipoPessoa).map(Enum::toString).ifPresent(pessoaDTO::setTipoPessoa);
		Optional.ofNullable(nome).ifPresent(pessoaDTO::setNome);
		Optional.ofNullable(cnpjCpf).ifPresent(pessoaDTO::setCnpjCpf);
		Optional.ofNullable(activeFormOrigem).ifPresent(pessoaDTO::setActiveFormOrigem);
		pessoaDTO.setOrgaoPublico(orgaoPublico);
		pessoaDTO.setVisivelNfse(visivelNfse);

		if (possuiEndereco) {
			EnderecoPessoaRequestDTO endereco = enderecos.getItems().get(0);

			Optional.ofNullable(endereco.getLogradouro()).ifPresent(pessoaDTO::setLogradouro);
			Optional.ofNullable(endereco.getBairro()).ifPresent(pessoaDTO::setBairro);
			Optional.ofNullable(endereco.getNumero()).ifPresent(pessoaDTO::setNumero);
			Optional.ofNullable(endereco.getComplemento()).ifPresent(pessoaDTO::setComplemento);
			Optional.ofNullable(endereco.getCidade()).ifPresent(pessoaDTO::setCidade);
			Optional.ofNullable(endereco.getUnidadeFederacao()).ifPresent(pessoaDTO::setUf);
			Optional.ofNullable(endereco.getCep()).ifPresent(pessoaDTO::setCep);
			Optional.ofNullable(endereco.getCodigoCidade()).ifPresent(pessoaDTO::setCodigoCidadeAise);
			Optional.ofNullable(endereco.getCodigoBairro()).ifPresent(pessoaDTO::setCodigoBairroAise);
			Optional.ofNullable(endereco.getCodigoLogradouro()).ifPresent(pessoaDTO::setCodigoLogradouroAise);
			Optional.ofNullable(endereco.getCodigoTipoLogradouro()).ifPresent(pessoaDTO::setCodigoTipoLogradouroAise);
		}

		if (possuiContato) {
			ContatoPessoaRequestDTO contato = contatos.getItems().get(0);

			Optional.ofNullable(contato.getEmail()).ifPresent(pessoaDTO::setEmail);
			Optional.ofNullable(contato.getTelefoneCelular()).ifPresent(pessoaDTO::setCelular);
		}

		return pessoaDTO;
	}

	/**
	 * Null, empty and whitespace-only values all fail isNotBlank; for example, uf = " " rejects
	 * the whole address.
	 */
	private static boolean enderecoIsValid(PessoaDTO dto) {
		return StringUtils.isNotBlank(dto.getLogradouro()) &&
			StringUtils.isNotBlank(dto.getCidade()) &&
			StringUtils.isNotBlank(dto.getBairro()) &&
			StringUtils.isNotBlank(dto.getUf());
	}

	/**
	 * Changes this object in place. The nested address and contact items are passed to the
	 * converter one by one, in addition to this object.
	 */
	public void convertToUpperCase() {
		ConvertToUpperCase.convert(this);

		getEnderecos().getItems().forEach(ConvertToUpperCase::convert);
		getContatos().getItems().forEach(ConvertToUpperCase::convert);
	}

	/**
	 * Jackson writes orgaoPublico as the string from BooleanToStringUtils, not as a JSON boolean.
	 */
	@JsonGetter("orgaoPublico")
	public String getOrgaoPublicoJson() {
		return BooleanToStringUtils.getBooleanAsString(orgaoPublico);
	}

	@JsonGetter("visivelNfse")
	public String getVisivelNfseJson() {
		return BooleanToStringUtils.getBooleanAsString(visivelNfse);
	}

	/**
	 * Incoming strings go back through getStringAsBoolean, mirroring the getter above.
	 */
	@JsonSetter("orgaoPublico")
	public void setOrgaoPublicoJson(String value) {
		this.orgaoPublico = BooleanToStringUtils.getStringAsBoolean(value);
	}

	@JsonSetter("visivelNfse")
	public void setVisivelNfseJson(String value) {
		this.visivelNfse = BooleanToStringUtils.getStringAsBoolean(value);
	}

}
