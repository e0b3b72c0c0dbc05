/*
 * Builds a flat, validatable record of a property registration from a CadastroImobiliario entity
 * and a list of land bulletin entries. Referenced location objects become their code strings, and
 * nested entities and lists are mapped by the sibling DTOs' from methods. Both static factories
 * run the same chain through the hand-written Builder, which copies each collected value into a
 * new instance via the Lombok setters. The factories differ only in where the boletim entries come
 * from. Bean Validation annotations mark the required fields and cascade checks into nested
 * objects.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLote;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString; Builder.build depends on
 * the generated setters to fill each new instance.
 */
@Data
public class CadastroImobiliarioElogeoDTO {

	private Long id;

	private String inscricaoCadastral;

	/**
	 * The constraint is checked only when a validator runs on the DTO; the factories copy the
	 * entity's value as is, so a null type still reaches the built object.
	 */
	@NotNull(message = "Tipo do Imóvel é obrigatório. P - Predial ou T - Territorial.")
	private TipoImovel tipoImovel;

	@NotNull(message = "Tipo do Lote é obrigatório. U - Urbano ou R - Rural.")
	private TipoLote tipoLote;

	/**
	 * The factories set district, sector and block to null when the entity lacks the matching
	 * location object, so a DTO built that way fails these constraints once validated.
	 */
	@NotNull
	private String distrito;

	@NotNull
	private String setor;

	@NotNull
	private String quadra;

	@NotNull
	private String lote;

	@NotNull
	private String unidade;

	/**
	 * The fiscal fields are optional and are copied straight from the entity's string getters,
	 * unlike the location fields above, which are read from referenced objects.
	 */
	private String distritoFiscal;

	private String setorFiscal;

	private String quadraFiscal;

	private String loteFiscal;

	private String unidadeFiscal;

	private String matricula;

	private String cartorio;

	private LocalDate dataMatricula;

	private String folha;

	private String livro;

	private BigDecimal areaComum;

	/**
	 * Filled from the entity's getAreaUtilLote, not from a getter named after this field.
	 */
	private BigDecimal areaUtil;

	private BigDecimal areaPrivativa;

	private BigDecimal areaLote;

	private BigDecimal areaTotalConstruida;

	private String complementoLote;

	@Valid
	private CondominioElogeoDTO condominio;

	@Valid
	private LoteamentoElogeoDTO loteamento;

	/**
	 * These empty defaults apply to instances made by the no-arg constructor; the Builder always
	 * replaces them with its own values.
	 */
	@Valid
	private List<CadastroImobiliarioTestadaElogeoDTO> testadas = new ArrayList<>();

	@Valid
	private List<CadastroImobiliarioTestadaGenericaElogeoDTO> testadasGenericas = new ArrayList<>();

	@Valid
	private List<CadastroImobiliarioSegmentoElogeoDTO> segmentos = new ArrayList<>();

	/**
	 * A null list is rejected, and each bulletin element is validated in turn; an empty list
	 * passes.
	 */
	@NotNull
	@Valid
	private List<BoletimElogeoDTO> boletim = new ArrayList<>();

	@Valid
	private SituacaoImobiliarioElogeoDTO situacao;

	/**
	 * The Builder constructor is private, so this method is the only way to get one.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Each nullable reference is wrapped in Optional, so a missing district, sector, block,
	 * condominium, development or current situation becomes null instead of throwing. The entity's
	 * testadas, testadasGenericas and segmentos, and the boletimTerreno argument, are streamed
	 * directly and must be non-null. For example, an entity with no condominium, two testadas and
	 * an empty segment list yields condominio null, a two-item testadas list and an empty
	 * segmentos list.
	 */
	public static CadastroImobiliarioElogeoDTO from(CadastroImobiliario entity, List<BoletimImobiliarioTerreno> boletimTerreno) {
		return builder()
			.id(entity.getId())
			.tipoImovel(entity.getTipoImovel())
			.tipoLote(entity.getTipoLote())
			.inscricaoCadastral(entity.getInscricaoCadastral())
			.distrito(Optional.ofNullable(entity.getDistritoLocalizacao()).map(Distrito::getDistrito).orElse(null))
			.setor(Optional.ofNullable(entity.getSetorLocalizacao()).map(Setor::getSetor).orElse(null))
			.quadra(Optional.ofNullable(entity.getQuadraLocalizacao()).map(SetorQuadra::getQuadra).orElse(null))
			.lote(entity.getLoteLocalizacao())
			.unidade(entity.getUnidadeLocalizacao())
			.distritoFiscal(entity.getDistritoFiscalizacao())
			.setorFiscal(entity.getSetorFiscalizacao())
			.quadraFiscal(entity.getQuadraFiscalizacao())
			.loteFiscal(entity.getLoteFiscalizacao())
			.unidadeFiscal(entity.getUnidadeFiscalizacao())
			.matricula(entity.getMatricula())
			.cartorio(entity.getCartorio())
			.dataMatricula(entity.getDataMatricula())
			.folha(entity.getFolha())
			.livro(entity.getLivro())
			.areaComum(entity.getAreaComum())
			.areaUtil(entity.getAreaUtilLote())
			.areaPrivativa(entity.getAreaPrivativa())
			.areaLote(entity.getAreaLote())
			.areaTotalConstruida(entity.getAreaTotalConstruida())
			.complementoLote(entity.getComplementoLote())
			.condominio(Optional.ofNullable(entity.getCondominio()).map(CondominioElogeoDTO::from).orElse(null))
			.loteamento(Optional.ofNullable(entity.getLoteamento()).map(LoteamentoElogeoDTO::from).orElse(null))
			.testadas(entity.getTestadas().stream().map(CadastroImobiliarioTestadaElogeoDTO::from).collect(Collectors.toList()))
			.testadasGenericas(entity.getTestadasGenericas().stream().map(CadastroImobiliarioTestadaGenericaElogeoDTO::from).collect(Collectors.toList()))
			.segmentos(entity.getSegmentos().stream().map(CadastroImobiliarioSegmentoElogeoDTO::from).collect(Collectors.toList()))
			.boletim(boletimTerreno.stream().map(BoletimElogeoDTO::from).collect(Collectors.toList()))
			.situacao(Optional.ofNullable(entity.getSituacaoAtual()).map(CadastroImobiliarioSituacao::getSituacaoImobiliario).map(SituacaoImobiliarioElogeoDTO::from).orElse(null))
			.build();
	}
	
	/**
	 * Same mapping as from, except that each bulletin item is built from the RespostaDTO's
	 * getResposta value. A field mapping changed in one factory has to be changed in the other to
	 * keep the two outputs consistent.
	 */
	public static CadastroImobiliarioElogeoDTO oxyFrom(CadastroImobiliario entity, List<RespostaDTO> boletimTerreno) {
		return builder()
			.id(entity.getId())
			.tipoImovel(entity.getTipoImovel())
			.tipoLote(entity.getTipoLote())
			.inscricaoCadastral(entity.getInscricaoCadastral())
			.distrito(Optional.ofNullable(entity.getDistritoLocalizacao()).map(Distrito::getDistrito).orElse(null))
			.setor(Optional.ofNullable(entity.getSetorLocalizacao()).map(Setor::getSetor).orElse(null))
			.quadra(Optional.ofNullable(entity.getQuadraLocalizacao()).map(SetorQuadra::getQuadra).orElse(null))
			.lote(entity.getLoteLocalizacao())
			.unidade(entity.getUnidadeLocalizacao())
			.distritoFiscal(entity.getDistritoFiscalizacao())
			.setorFiscal(entity.getSetorFiscalizacao())
			.quadraFiscal(entity.getQuadraFiscalizacao())
			.loteFiscal(entity.getLoteFiscalizacao())
			.unidadeFiscal(entity.getUnidadeFiscalizacao())
			.matricula(entity.getMatricula())
			.cartorio(entity.getCartorio())
			.dataMatricula(entity.getDataMatricula())
			.folha(entity.getFolha())
			.livro(entity.getLivro())
			.areaComum(entity.getAreaComum())
			.areaUtil(entity.getAreaUtilLote())
			.areaPrivativa(entity.getAreaPrivativa())
			.areaLote(entity.getAreaLote())
			.areaTotalConstruida(entity.getAreaTotalConstruida())
			.complementoLote(entity.getComplementoLote())
			.condominio(Optional.ofNullable(entity.getCondominio()).map(CondominioElogeoDTO::from).orElse(null))
			.loteamento(Optional.ofNullable(entity.getLoteamento()).map(LoteamentoElogeoDTO::from).orElse(null))
			.testadas(entity.getTestadas().stream().map(CadastroImobiliarioTestadaElogeoDTO::from).collect(Collectors.toList()))
			.testadasGenericas(entity.getTestadasGenericas().stream().map(CadastroImobiliarioTestadaGenericaElogeoDTO::from).collect(Collectors.toList()))
			.segmentos(entity.getSegmentos().stream().map(CadastroImobiliarioSegmentoElogeoDTO::from).collect(Collectors.toList()))
			.boletim(boletimTerreno.stream().map(respostaDTO -> BoletimElogeoDTO.from(respostaDTO.getResposta())).collect(Collectors.toList()))
			.situacao(Optional.ofNullable(entity.getSituacaoAtual()).map(CadastroImobiliarioSituacao::getSituacaoImobiliario).map(SituacaoImobiliarioElogeoDTO::from).orElse(null))
			.build();
	}

	/**
	 * Collects values through chained calls that each return this. Because build hands over the
	 * builder's own list references, two DTOs built from one builder share the same list objects.
	 */
	public static final class Builder {
		private Long id;
		private TipoImovel tipoImovel;
		private TipoLote tipoLote;
		private String inscricaoCadastral;
		private String distrito;
		private String setor;
		private String quadra;
		private String lote;
		private String unidade;
		private String distritoFiscal;
		private String setorFiscal;
		private String quadraFiscal;
		private String loteFiscal;
		private String unidadeFiscal;
		private String matricula;
		private String cartorio;
		private LocalDate dataMatricula;
		private String folha;
		private String livro;
		private BigDecimal areaComum;
		private BigDecimal areaUtil;
		private BigDecimal areaPrivativa;
		private BigDecimal areaLote;
		private BigDecimal areaTotalConstruida;
		private String complementoLote;
		private CondominioElogeoDTO condominio;
		private LoteamentoElogeoDTO loteamento;
		/**
		 * testadas, testadasGenericas and boletim start as empty lists. segmentos starts as null,
		 * so a build without a segmentos call gives the DTO null segmentos rather than an empty
		 * list.
		 */
		private List<CadastroImobiliarioTestadaElogeoDTO> testadas = new ArrayList<>();
		private List<CadastroImobiliarioTestadaGenericaElogeoDTO> testadasGenericas = new ArrayList<>();
		private List<CadastroImobiliarioSegmentoElogeoDTO> segmentos;
		private List<BoletimElogeoDTO> boletim = new ArrayList<>();
		private SituacaoImobiliarioElogeoDTO situacao;

		/**
		 * Private, so instances come only from CadastroImobiliarioElogeoDTO.builder().
		 */
		private Builder() {
		}

		/**
		 * Every setter overwrites the previous value, so when a field is set twice, the later call
		 * wins.
		 */
		public Builder id(Long id) {
			this.id = id;
			return this;
		}

		public Builder inscricaoCadastral(String inscricaoCadastral) {
			this.inscricaoCadastral = inscricaoCadastral;
			return this;
		}

		public Builder distrito(String distrito) {
			this.distrito = distrito;
			return this;
		}

		public Builder setor(String setor) {
			this.setor = setor;
			return this;
		}

		public Builder quadra(String quadra) {
			this.quadra = quadra;
			return this;
		}

		public Builder lote(String lote) {
			this.lote = lote;
			return this;
		}

		public Builder unidade(String unidade) {
			this.unidade = unidade;
			return this;
		}

		public Builder distritoFiscal(String distritoFiscal) {
			this.distritoFiscal = distritoFiscal;
			return this;
		}

		public Builder setorFiscal(String setorFiscal) {
			this.setorFiscal = setorFiscal;
			return this;
		}

		public Builder quadraFiscal(String quadraFiscal) {
			this.quadraFiscal = quadraFiscal;
			return this;
		}

		public Builder loteFiscal(String loteFiscal) {
			this.loteFiscal = loteFiscal;
			return this;
		}

		public Builder unidadeFiscal(String unidadeFiscal) {
			this.unidadeFiscal = unidadeFiscal;
			return this;
		}

		public Builder matricula(String matricula) {
			this.matricula = matricula;
			return this;
		}

		public Builder cartorio(String cartorio) {
			this.cartorio = cartorio;
			return this;
		}

		public Builder dataMatricula(LocalDate dataMatricula) {
			this.dataMatricula = dataMatricula;
			return this;
		}

		public Builder folha(String folha) {
			this.folha = folha;
			return this;
		}

		public Builder livro(String livro) {
			this.livro = livro;
			return this;
		}

		public Builder areaComum(BigDecimal areaComum) {
			this.areaComum = areaComum;
			return this;
		}

		public Builder areaUtil(BigDecimal areaUtil) {
			this.areaUtil = areaUtil;
			return this;
		}

		public Builder areaPrivativa(BigDecimal areaPrivativa) {
			this.areaPrivativa = areaPrivativa;
			return this;
		}

		public Builder areaLote(BigDecimal areaLote) {
			this.areaLote = areaLote;
			return this;
		}

		public Builder areaTotalConstruida(BigDecimal areaTotalConstruida) {
			this.areaTotalConstruida = areaTotalConstruida;
			return this;
		}

		public Builder complementoLote(String complementoLote) {
			this.complementoLote = complementoLote;
			return this;
		}

		public Builder condominio(CondominioElogeoDTO condominio) {
			this.condominio = condominio;
			return this;
		}

		public Builder loteamento(LoteamentoElogeoDTO loteamento) {
			this.loteamento = loteamento;
			return this;
		}

		/**
		 * Stores the given reference without copying; passing null replaces the empty default and
		 * the built DTO receives null.
		 */
		public Builder testadas(List<CadastroImobiliarioTestadaElogeoDTO> testadas) {
			this.testadas = testadas;
			return this;
		}

		public Builder testadasGenericas(List<CadastroImobiliarioTestadaGenericaElogeoDTO> testadasGenericas) {
			this.testadasGenericas = testadasGenericas;
			return this;
		}

		public Builder segmentos(List<CadastroImobiliarioSegmentoElogeoDTO> segmentos) {
			this.segmentos = segmentos;
			return this;
		}

		/**
		 * The list is used as given; its elements are validated only when the DTO itself is
		 * validated.
		 */
		public Builder boletim(List<BoletimElogeoDTO> boletim) {
			this.boletim = boletim;
			return this;
		}

		public Builder situacao(SituacaoImobiliarioElogeoDTO situacao) {
			this.situacao = situacao;
			return this;
		}

		/**
		 * The type setters sit after the others, but call order does not matter because build
		 * reads all fields at once.
		 */
		public Builder tipoImovel(TipoImovel tipoImovel) {
			this.tipoImovel = tipoImovel;
			return this;
		}

		public Builder tipoLote(TipoLote tipoLote) {
			this.tipoLote = tipoLote;
			return this;
		}

		/**
		 * Creates a new DTO on each call and performs no validation, so required fields left unset
		 * stay null until a validator checks the instance.
		 */
		public CadastroImobiliarioElogeoDTO build() {
			CadastroImobiliarioElogeoDTO dto = new CadastroImobiliarioElogeoDTO();
			dto.setId(id);
			dto.setTipoImovel(tipoImovel);
			dto.setTipoLote(tipoLote);
			dto.setInscricaoCadastral(inscricaoCadastral);
			dto.setDistrito(distrito);
			dto.setSetor(setor);
			dto.setQuadra(quadra);
			dto.setLote(lote);
			dto.setUnidade(unidade);
			dto.setDistritoFiscal(distritoFiscal);
			dto.setSetorFiscal(setorFiscal);
			dto.setQuadraFiscal(quadraFiscal);
			dto.setLoteFiscal(loteFiscal);
			dto.setUnidadeFiscal(unidadeFiscal);
			dto.setMatricula(matricula);
			dto.setCartorio(cartorio);
			dto.setDataMatricula(dataMatricula);
			dto.setFolha(folha);
			dto.setLivro(livro);
			dto.setAreaComum(areaComum);
			dto.setAreaUtil(areaUtil);
			dto.setAreaPrivativa(areaPrivativa);
			dto.setAreaLote(areaLote);
			dto.setAreaTotalConstruida(areaTotalConstruida);
			dto.setComplementoLote(complementoLote);
			// The lists are passed by reference, so later changes to them through the builder's
			// list objects also show in this DTO.
			dto.setTestadas(testadas);
			dto.setTestadasGenericas(testadasGenericas);
			dto.setCondominio(condominio);
			dto.setLoteamento(loteamento);
			dto.setSegmentos(segmentos);
			dto.setBoletim(boletim);
			dto.setSituacao(situacao);
			return dto;
		}
	}
}
