/*
 * Carries a rural property record received as JSON and turns it into a CadastroRural entity.
 * Jackson fills the fields, Bean Validation checks the nested person, address and boletim objects,
 * and toEntity copies the scalar values through the Lombok-generated getters. The nested objects
 * and the remaining flags and dates are not copied by toEntity.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCondicaoPessoaImovel;
import br.com.ralronex.tributos.domain.TipoOrigemInscricao;
import br.com.ralronex.tributos.domain.rural.CadastroRural;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CadastroRuralPostElogeoDTO {

	private Long id;
	/**
	 * toEntity ignores this field and always sets TipoCadastro.RURAL, so a different value sent in
	 * the JSON has no effect on the entity.
	 */
	private TipoCadastro tipo = TipoCadastro.RURAL;
	private Long codigo;

	private Long cadastroGeralAnterior;

	private String endereco;
	private String lote;
	private String matricula;
	private Long oficio;
	private Boolean resideImovel;
	private String numeroImovelReceita;
	private String codigoIncra;
	private String nomePropriedade;

	/**
	 * These zero defaults stay when the JSON omits the property. An explicit null in the JSON
	 * replaces them with null, which toEntity passes on unchanged.
	 */
	private BigDecimal quantidadeAlqueires = BigDecimal.ZERO;
	private BigDecimal quantidadeHectares = BigDecimal.ZERO;
	private BigDecimal valorTerreno = BigDecimal.ZERO;
	private BigDecimal areaArrendada = BigDecimal.ZERO;
	private BigDecimal areaCultivo = BigDecimal.ZERO;
	private BigDecimal areaPasto = BigDecimal.ZERO;
	private BigDecimal areaTotal = BigDecimal.ZERO;
	private BigDecimal areaTotalConstruida = BigDecimal.ZERO;

	private TipoOrigemInscricao origemInscricao;
	private TipoCondicaoPessoaImovel condicaoPessoaImovel;

	private String numero;
	private String complemento;
	private Long cep;
	private LocalDate dataInclusao;
	private LocalDate dataAlteracao;
	private LocalDate dataAquisicao;
	private String exclusaoLogica;
	private String englobado;
	private String correspondenciaLocal;

	@NotNull
	@Valid
	private PessoaElogeoDTO pessoa;

	@NotNull
	@Valid
	private LogradouroElogeoDTO logradouro;

	@NotNull
	@Valid
	private BairroElogeoDTO bairro;

	@NotNull
	@Valid
	private CidadeElogeoDTO cidade;

	@Valid
	private DistritoElogeoDTO distrito;

	/**
	 * Jackson skips the setor's quadras property both when reading and when writing this DTO.
	 */
	@JsonIgnoreProperties("quadras")
	private SetorElogeoDTO setor;

	private List<ProprietarioElogeoDTO> proprietarios = new ArrayList<>();

	@NotNull
	@Valid
	private List<BoletimElogeoDTO> boletim = new ArrayList<>();

	public CadastroRural toEntity() {
		CadastroRural cadastroRural = new CadastroRural();
		cadastroRural.setId(getId());
		// The incoming codigo becomes the entity's cadastroGeral.
		cadastroRural.setCadastroGeral(getCodigo());
		cadastroRural.setCadastroGeralAnterior(getCadastroGeralAnterior());
		cadastroRural.setTipoCadastro(TipoCadastro.RURAL);
		cadastroRural.setEndereco(getEndereco());
		cadastroRural.setLote(getLote());
		cadastroRural.setMatricula(getMatricula());
		cadastroRural.setOficio(getOficio());
		cadastroRural.setResideImovel(getResideImovel());
		cadastroRural.setNumeroImovelReceita(getNumeroImovelReceita());
		cadastroRural.setNumero(getNumero());
		cadastroRural.setCodigoIncra(getCodigoIncra());
		cadastroRural.setNomePropriedade(getNomePropriedade());
		cadastroRural.setQuantidadeAlqueires(getQuantidadeAlqueires());
		cadastroRural.setQuantidadeHectares(getQuantidadeHectares());
		cadastroRural.setAreaTotal(getAreaTotal());
		cadastroRural.setAreaArrendada(getAreaArrendada());
		cadastroRural.setAreaCultivo(getAreaCultivo());
		cadastroRural.setAreaPasto(getAreaPasto());
		cadastroRural.setValorTerreno(getValorTerreno());
		cadastroRural.setAreaTotalConstruida(getAreaTotalConstruida());
		cadastroRural.setOrigemInscricao(getOrigemInscricao());
		cadastroRural.setCondicaoPessoaImovel(getCondicaoPessoaImovel());
		cadastroRural.setComplemento(getComplemento());
		cadastroRural.setCep(getCep());
		cadastroRural.setDataAquisicao(getDataAquisicao());
		return cadastroRural;
	}
}
