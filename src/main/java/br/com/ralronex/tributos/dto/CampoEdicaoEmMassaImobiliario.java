/*
 * Holds one value for each editable attribute of a property record in a mass edit. Each field
 * carries AutoCompleteFieldType, which pairs it with a display label, an OrigemCampo constant and
 * a TipoCampo input kind. The Java type of each field follows its TipoCampo: AUTOCOMPLETE and
 * INTEIRO map to Long, TEXTO to String, DATA to LocalDate, DECIMAL to BigDecimal and BOOLEANO to
 * Boolean. Every field uses a reference type, so any of them can be null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.batch.alteracaocadastroemmassa.AutoCompleteFieldType;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.enums.OrigemCampo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields; no field is
 * final, so the generated constructor takes no arguments.
 */
@Data
public class CampoEdicaoEmMassaImobiliario {

	/**
	 * AUTOCOMPLETE fields hold a Long, as Bairro and Pessoa do; a new AUTOCOMPLETE field should
	 * keep that type to match the others.
	 */
	@AutoCompleteFieldType(label = "Logradouro", origin = OrigemCampo.LOGRADOURO, tipo = TipoCampo.AUTOCOMPLETE)
	private Long logradouro;

	@AutoCompleteFieldType(label = "Bairro", origin = OrigemCampo.BAIRRO, tipo = TipoCampo.AUTOCOMPLETE)
	private Long bairro;

	@AutoCompleteFieldType(label = "Situação", origin = OrigemCampo.SITUACAO, tipo = TipoCampo.AUTOCOMPLETE)
	private Long situacao;

	/**
	 * TEXTO fields are stored as String, even numeric-looking ones such as Número and CEP, so
	 * leading zeros and separators are kept as given.
	 */
	@AutoCompleteFieldType(label = "Complemento", origin = OrigemCampo.COMPLEMENTO, tipo = TipoCampo.TEXTO)
	private String complemento;

	@AutoCompleteFieldType(label = "Número", origin = OrigemCampo.NUMERO, tipo = TipoCampo.TEXTO)
	private String numero;

	@AutoCompleteFieldType(label = "Face Quadra", origin = OrigemCampo.FACE_QUADRA, tipo = TipoCampo.TEXTO)
	private String faceQuadra;

	@AutoCompleteFieldType(label = "Matrícula", origin = OrigemCampo.MATRICULA, tipo = TipoCampo.TEXTO)
	private String matricula;

	/**
	 * This is the only DATA field; LocalDate holds a date with no time or zone.
	 */
	@AutoCompleteFieldType(label = "Data Matrícula", origin = OrigemCampo.DATA_MATRICULA, tipo = TipoCampo.DATA)
	private LocalDate dataMatricula;

	@AutoCompleteFieldType(label = "Livro", origin = OrigemCampo.LIVRO, tipo = TipoCampo.TEXTO)
	private String livro;

	@AutoCompleteFieldType(label = "Folha", origin = OrigemCampo.FOLHA, tipo = TipoCampo.TEXTO)
	private String folha;

	@AutoCompleteFieldType(label = "Cartório", origin = OrigemCampo.CARTORIO, tipo = TipoCampo.TEXTO)
	private String cartorio;

	@AutoCompleteFieldType(label = "Loteamento", origin = OrigemCampo.LOTEAMENTO, tipo = TipoCampo.AUTOCOMPLETE)
	private Long loteamento;

	@AutoCompleteFieldType(label = "Condomínio", origin = OrigemCampo.CONDOMINIO, tipo = TipoCampo.AUTOCOMPLETE)
	private Long condominio;

	@AutoCompleteFieldType(label = "Imobiliária", origin = OrigemCampo.IMOBILIARIA, tipo = TipoCampo.AUTOCOMPLETE)
	private Long imobiliaria;

	/**
	 * DECIMAL fields use BigDecimal, which stores a value such as 0.1 exactly, where a double
	 * cannot.
	 */
	@AutoCompleteFieldType(label = "Área do Lote", origin = OrigemCampo.AREA_LOTE, tipo = TipoCampo.DECIMAL)
	private BigDecimal areaLote;

	@AutoCompleteFieldType(label = "Área Útil Lote", origin = OrigemCampo.AREA_UTIL_LOTE, tipo = TipoCampo.DECIMAL)
	private BigDecimal areaUtilLote;

	@AutoCompleteFieldType(label = "Área Privativa", origin = OrigemCampo.AREA_PRIVATIVA, tipo = TipoCampo.DECIMAL)
	private BigDecimal areaPrivativa;

	@AutoCompleteFieldType(label = "Área Comum", origin = OrigemCampo.AREA_COMUM, tipo = TipoCampo.DECIMAL)
	private BigDecimal areaComum;

	@AutoCompleteFieldType(label = "Área Total Construída", origin = OrigemCampo.AREA_TOTAL_CONSTRUIDA, tipo = TipoCampo.DECIMAL)
	private BigDecimal areaTotalConstruida;

	@AutoCompleteFieldType(label = "Profundidade Média", origin = OrigemCampo.PROFUNDIDADE_MEDIA, tipo = TipoCampo.DECIMAL)
	private BigDecimal profundidadeMedia;

	/**
	 * INTEIRO is held as Long, the same type as the AUTOCOMPLETE ids, so only the tipo attribute
	 * tells the two kinds apart.
	 */
	@AutoCompleteFieldType(label = "Alíquota Ano Progressiva", origin = OrigemCampo.ANO_ALIQUOTA_PROGRESSIVA, tipo = TipoCampo.INTEIRO)
	private Long anoAliquotaProgressiva;

	/**
	 * BOOLEANO fields use Boolean rather than boolean, so null stays distinct from false.
	 */
	@AutoCompleteFieldType(label = "Suspenso Emissão", origin = OrigemCampo.SUSPENSO_EMISSAO, tipo = TipoCampo.BOOLEANO)
	private Boolean suspensoEmissao;

	@AutoCompleteFieldType(label = "Correspondência Local", origin = OrigemCampo.CORRESPONDENCIA_LOCAL, tipo = TipoCampo.BOOLEANO)
	private Boolean correspondenciaLocal;

	@AutoCompleteFieldType(label = "Caucionado", origin = OrigemCampo.CAUCIONADO, tipo = TipoCampo.BOOLEANO)
	private Boolean caucionado;

	@AutoCompleteFieldType(label = "Imóvel Próprio", origin = OrigemCampo.IMOVEL_PROPRIO, tipo = TipoCampo.BOOLEANO)
	private Boolean imovelProprio;

	@AutoCompleteFieldType(label = "Limita Cerca Muro", origin = OrigemCampo.LIMITA_CERCA_MURO, tipo = TipoCampo.BOOLEANO)
	private Boolean limitaCercaMuro;

	@AutoCompleteFieldType(label = "Pessoa", origin = OrigemCampo.PESSOA, tipo = TipoCampo.AUTOCOMPLETE)
	private Long pessoa;

	@AutoCompleteFieldType(label = "CEP", origin = OrigemCampo.CEP, tipo = TipoCampo.TEXTO)
	private String cep;

	/**
	 * Longitude and Latitude are TEXTO, so they are held as strings, not numbers.
	 */
	@AutoCompleteFieldType(label = "Longitude", origin = OrigemCampo.LONGITUDE, tipo = TipoCampo.TEXTO)
	private String longitude;

	@AutoCompleteFieldType(label = "Latitude", origin = OrigemCampo.LATITUDE, tipo = TipoCampo.TEXTO)
	private String latitude;
	
	/**
	 * The label reads Código Isenção while the origin constant is ISENCAO; like the other lookup
	 * fields, it is an AUTOCOMPLETE Long.
	 */
	@AutoCompleteFieldType(label = "Código Isenção", origin = OrigemCampo.ISENCAO, tipo = TipoCampo.AUTOCOMPLETE)
	private Long isencao;

}
