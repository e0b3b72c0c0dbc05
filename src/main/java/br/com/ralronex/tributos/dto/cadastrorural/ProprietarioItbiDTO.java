/*
 * Builds a flat transfer object from an owner entity and its person. from copies the person's
 * identity, the link id, the ownership share and the flags, then copies the person's main address
 * when one exists. getEndereco regroups the text address fields into a map. Lombok supplies the
 * accessors and the no-argument constructor.
 */
package br.com.ralronex.tributos.dto.cadastrorural;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProprietarioItbiDTO {

	private Long pessoa;

	private String tipoPessoa;

	private String cpfCnpj;

	private String nome;

	private Long codigoVinculo;

	private BigDecimal percentual;

	private Boolean coresponsavelPrincipal;

	private Boolean principal;

	private Long idTipoLogradouroAise;

	private Long idLogradouroAise;

	private Long idBairroAise;

	private Long idCidadeAise;

	private String logradouro;

	private String cep;

	private String bairro;

	private String cidade;

	private String numero;

	private String uf;

	private String complemento;

	private String ibge;

	private Long tipoEndereco;

	/**
	 * Builds a new HashMap on each call with the same eight keys; a field that is unset still
	 * appears, with a null value.
	 */
	public Map<String, String> getEndereco() {
		final var endereco = new HashMap<String, String>();
		endereco.put("logradouro", logradouro);
		endereco.put("cep", cep);
		endereco.put("bairro", bairro);
		endereco.put("cidade", cidade);
		endereco.put("numero", numero);
		endereco.put("uf", uf);
		endereco.put("complemento", complemento);
		endereco.put("ibge", ibge);
		return endereco;
	}

	/**
	 * The owner and its person must not be null, since both are dereferenced directly; nullable
	 * nested values such as the person type or link become null instead.
	 */
	public static ProprietarioItbiDTO from(final Proprietario proprietario) {
		final ProprietarioItbiDTO dto = new ProprietarioItbiDTO();
		final Pessoa pessoa = proprietario.getPessoa();
		dto.setPessoa(pessoa.getId());
		// Stores the enum by its constant name.
		dto.setTipoPessoa(Optional.ofNullable(pessoa.getTipoPessoa()).map(Enum::name).orElse(null));
		dto.setCpfCnpj(pessoa.getCnpjCpf());
		dto.setNome(pessoa.getNome());
		dto.setCodigoVinculo(Optional.ofNullable(proprietario.getVinculo()).map(v -> v.getId()).orElse(null));
		dto.setPercentual(proprietario.getPercentual());
		dto.setCoresponsavelPrincipal(proprietario.getCoResponsavelPrincipal());
		dto.setPrincipal(proprietario.getPrincipal());

		final EnderecoPessoa enderecoPessoa = pessoa.getEnderecoPrincipal();
		// Without a main address, every address field, including tipoEndereco, stays null.
		if (Objects.nonNull(enderecoPessoa)) {
			final Logradouro logradouro = enderecoPessoa.getLogradouro();
			// Street, district and city are checked separately, so a missing street still lets the
			// district and city be filled.
			if (Objects.nonNull(logradouro)) {
				dto.setIdLogradouroAise(logradouro.getId());
				dto.setIdTipoLogradouroAise(Optional.ofNullable(logradouro.getTipoLogradouro()).map(v -> v.getId()).orElse(null));
				dto.setLogradouro(logradouro.getDescricao());
			}
			final Bairro bairro = enderecoPessoa.getBairro();
			if (Objects.nonNull(bairro)) {
				dto.setIdBairroAise(bairro.getId());
				dto.setBairro(bairro.getDescricao());
			}
			final Cidade cidade = enderecoPessoa.getCidade();
			if (Objects.nonNull(cidade)) {
				dto.setIdCidadeAise(cidade.getId());
				dto.setCidade(cidade.getDescricao());
				dto.setUf(cidade.getUnidadeFederacao());
				// Wrapping in Optional keeps a missing code as null; String.valueOf alone would
				// turn null into the text "null".
				dto.setIbge(Optional.ofNullable(cidade.getCodigoIbge()).map(String::valueOf).orElse(null));
			}
			dto.setCep(Optional.ofNullable(enderecoPessoa.getCep()).map(String::valueOf).orElse(null));
			dto.setNumero(enderecoPessoa.getNumero());
			dto.setComplemento(enderecoPessoa.getComplemento());
			// Stores the type's getValue result, not an id.
			dto.setTipoEndereco(Optional.ofNullable(enderecoPessoa.getTipoEndereco()).map(v -> v.getValue()).orElse(null));
		}

		return dto;
	}
}
