/*
 * Builds a flat transfer object from a CadastroGeral entity, optionally with its person and
 * property-location data, and can rebuild its nested person object afterwards. The static
 * factories all start from loadCadastro, which copies registration and address fields into the
 * "...Cadastro" string fields. fromWithPessoa then adds person data and, for CadastroImobiliario
 * instances, setDadosEndereco adds location fields. The instance method set() assumes pessoaDTO is
 * already populated.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;

@Data
@NoArgsConstructor
public class CadastroGeralDTO {
	private Long id;
	
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long logradouro;
	private Long cidade;
	private Long bairro;
	private Long cep;
	private String numero;
	private LocalDate dataInclusao;
	private LocalDate dataAlteracao;
	private Long sequenciaEndereco;
	/**
	 * Defaults to "N" for every new instance, including those built by the factories, because none
	 * of them assign it.
	 */
	private String exclusaoLogica = "N";
	private String tipoImovel;
	private PessoaDTO pessoaDTO;
	
	private String zona;
	
	private String quadra;
	
	/**
	 * Filled from the property's loteLocalizacao by setDadosEndereco.
	 */
	private String data;
	
	private String inscricaoCadastral;
	
	private String cidadeCadastro;
	
	private String ufCadastro;
	
	private String bairroCadastro;
	
	private String tipoLogradouroCadastro;
	
	private String tipoLogradouroDescricaoCadastro;
	
	private String logradouroCadastro;
	
	private String numeroCadastro;
	
	private String cepCadastro;
	
	private String complementoCadastro;
	
	private String complementoLoteCadastro;

	/**
	 * Person id; fromWithPessoa stores it both here and inside pessoaDTO, while set() nulls only
	 * this copy.
	 */
	private Long pessoa;

	private String nome;

	private String nomeFantasia;

	private String cnpjCpf;
	
	/**
	 * Nulls only the top-level person id, leaving nome, nomeFantasia and cnpjCpf as they were;
	 * returns this so it can be chained.
	 */
	private CadastroGeralDTO clearFields() {
		this.setPessoa(null);
		return this;
	}

	// Replaces pessoaDTO with a copy of its non-null fields and clears the pessoa id
	public CadastroGeralDTO set() {
		// pessoaDTO must be non-null before calling, or the first getPessoaDTO() call throws a
		// NullPointerException. Null source fields are skipped, so the copy keeps whatever default
		// a fresh PessoaDTO has for them.
		var pessoaDTO = new PessoaDTO();
		Optional.ofNullable(getPessoaDTO().getPessoa()).ifPresent(pessoaDTO::setPessoa);
		Optional.ofNullable(getPessoaDTO().getCnpjCpf()).ifPresent(pessoaDTO::setCnpjCpf);
		Optional.ofNullable(getPessoaDTO().getTipoPessoa()).ifPresent(pessoaDTO::setTipoPessoa);
		Optional.ofNullable(getPessoaDTO().getNome()).ifPresent(pessoaDTO::setNome);
		Optional.ofNullable(getPessoaDTO().getNomeFantasia()).ifPresent(pessoaDTO::setNomeFantasia);
		Optional.ofNullable(getPessoaDTO().getCidade()).ifPresent(pessoaDTO::setCidade);
		Optional.ofNullable(getPessoaDTO().getUf()).ifPresent(pessoaDTO::setUf);
		Optional.ofNullable(getPessoaDTO().getBairro()).ifPresent(pessoaDTO::setBairro);
		Optional.ofNullable(getPessoaDTO().getTipoLogradouro()).ifPresent(pessoaDTO::setTipoLogradouro);
		Optional.ofNullable(getPessoaDTO().getLogradouro()).ifPresent(pessoaDTO::setLogradouro);
		Optional.ofNullable(getPessoaDTO().getNumero()).ifPresent(pessoaDTO::setNumero);
		Optional.ofNullable(getPessoaDTO().getNumero()).ifPresent(pessoaDTO::setNumero);
		Optional.ofNullable(getPessoaDTO().getComplemento()).ifPresent(pessoaDTO::setComplemento);
		Optional.ofNullable(getPessoaDTO().getCep()).ifPresent(pessoaDTO::setCep);
		
		// Runs before the new pessoaDTO is attached, so the copy keeps its own pessoa id even
		// though the top-level one is cleared.
		clearFields();
		this.setPessoaDTO(pessoaDTO);
		return this;
	}
	
	/**
	 * cadastro must be non-null. Neither id nor pessoa is copied here, so both stay null on every
	 * factory result.
	 */
	private static CadastroGeralDTO loadCadastro(final CadastroGeral cadastro) {
		var dto = new CadastroGeralDTO();
		
		// The enum is stored as its getValue() result, not as the enum itself.
		Optional.ofNullable(cadastro.getTipoCadastro()).map(TipoCadastro::getValue).ifPresent(dto::setTipoCadastro);
		Optional.ofNullable(cadastro.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
    	Optional.ofNullable(cadastro.getCidade()).ifPresent((Cidade cidade) -> dto.setCidadeCadastro(cidade.getDescricao()));
    	Optional.ofNullable(cadastro.getCidade()).ifPresent((Cidade cidade) -> dto.setUfCadastro(cidade.getUnidadeFederacao()));
    	Optional.ofNullable(cadastro.getBairro()).ifPresent((Bairro bairro) -> dto.setBairroCadastro(bairro.getDescricao()));
    	// A missing logradouro or a logradouro with no type both lead to the else branch, so after
    	// loading these two fields are never null: they hold the type's sigla and descricao, or ""
    	// for each.
    	Optional.ofNullable(cadastro.getLogradouro()).map(Logradouro::getTipoLogradouro).ifPresentOrElse((TipoLogradouro tipoLogradouro) -> {
    		dto.setTipoLogradouroCadastro(tipoLogradouro.getSigla());
    		dto.setTipoLogradouroDescricaoCadastro(tipoLogradouro.getDescricao());
    	}, () -> {
    		dto.setTipoLogradouroCadastro("");
    		dto.setTipoLogradouroDescricaoCadastro("");
    	});
    	Optional.ofNullable(cadastro.getLogradouro()).ifPresent((Logradouro logradouro) -> dto.setLogradouroCadastro(logradouro.getDescricao()));
    	Optional.ofNullable(cadastro.getNumero()).ifPresent(dto::setNumeroCadastro);
    	// The numeric CEP becomes its decimal string, e.g. 12345 becomes "12345".
    	Optional.ofNullable(cadastro.getCep()).ifPresent((Long cep) -> dto.setCepCadastro(cep.toString()));
    	// A null complemento becomes "", unlike numero and cep, which stay null when absent.
    	dto.setComplementoCadastro(ObjectUtils.firstNonNull(cadastro.getComplemento(), ""));
    	
    	Optional.ofNullable(cadastro.getDataInclusao()).ifPresent(dto::setDataInclusao);
    	Optional.ofNullable(cadastro.getDataAlteracao()).ifPresent(dto::setDataAlteracao);
    	return dto;
	}
	
	/**
	 * Overloads are chosen by static type, so a CadastroImobiliario passed as CadastroGeral lands
	 * here and gets no location fields and no person data.
	 */
	public static CadastroGeralDTO from(final CadastroGeral cadastro) {
		return loadCadastro(cadastro);
	}
	
	/**
	 * Unlike from, this checks the runtime type, so location fields are filled even when the
	 * argument's static type is CadastroGeral.
	 */
	public static CadastroGeralDTO fromWithPessoa(final CadastroGeral cadastro) {
		var dto = loadCadastro(cadastro);
		// With no person, pessoaDTO and the person fields stay null, so a later call to set()
		// would throw.
		if (Objects.nonNull(cadastro.getPessoa())) {
			var pessoaDTO = new PessoaDTO();
			pessoaDTO.setPessoa(cadastro.getPessoa().getId());
			Optional.ofNullable(cadastro.getPessoa().getTipoPessoa()).map(TipoPessoa::getValue).ifPresent(pessoaDTO::setTipoPessoa);
			pessoaDTO.setCnpjCpf(cadastro.getPessoa().getCnpjCpf());
			pessoaDTO.setNome(cadastro.getPessoa().getNome());
			dto.setPessoaDTO(pessoaDTO);
			dto.setPessoa(cadastro.getPessoa().getId());
			dto.setNome(cadastro.getPessoa().getNome());
			dto.setNomeFantasia(cadastro.getPessoa().getNomeFantasia());
			dto.setCnpjCpf(cadastro.getPessoa().getCnpjCpf());
		}
		
		if (cadastro instanceof CadastroImobiliario) {
			dto.setDadosEndereco((CadastroImobiliario) cadastro);
		}
		return dto;
	}
	
	/**
	 * Chosen when the argument's static type is CadastroImobiliario; person data is not loaded.
	 */
	public static CadastroGeralDTO from(final CadastroImobiliario imobiliario) {
		var dto = loadCadastro(imobiliario);
		dto.setDadosEndereco(imobiliario);
		return dto;
	}

	/**
	 * Each value is copied only when present, so earlier values on this object are kept when the
	 * property lacks one; setor maps to zona and lote to data.
	 */
	private void setDadosEndereco(CadastroImobiliario imobiliario) {
		Optional.ofNullable(imobiliario.getComplementoLote()).ifPresent(this::setComplementoLoteCadastro);
		Optional.ofNullable(imobiliario.getSetorLocalizacao()).map(Setor::getSetor).ifPresent(this::setZona);
		Optional.ofNullable(imobiliario.getQuadraLocalizacao()).map(SetorQuadra::getQuadra).ifPresent(this::setQuadra);
		Optional.ofNullable(imobiliario.getLoteLocalizacao()).ifPresent(this::setData);
		Optional.ofNullable(imobiliario.getInscricaoCadastral()).ifPresent(this::setInscricaoCadastral);
		Optional.ofNullable(imobiliario.getTipoImovel()).map(TipoImovel::getValue).ifPresent(this::setTipoImovel);
	}

}
