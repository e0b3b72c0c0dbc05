/*
 * Builds in-memory calculation configurations for four tributes (IS, IP, CL, IT) and one property
 * appraisal. Each public getter creates a fresh CalculoTributo or CalculoAvaliacao and attaches a
 * Tributo, a Divida and a type. It then sets the script from a private builder that returns an
 * Arrays.asList of named expressions. Entries reference one another by prefixing an identifier
 * with '#'. The configuration names specific identifiers as the result, the calculation base and,
 * for IP, CL and IT, the condition.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.TipoTributo;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacaoScript;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.CalculoTributoScript;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;

import java.util.Arrays;
import java.util.List;

public class CalculoScriptMock {

	/**
	 * FLAG_CONSTRUCAO and FLAG_SEGMENTO are also referenced inside the script strings as literal
	 * text ('#flagconstrucao', '#flagsegmento'), so changing their values without editing those
	 * strings leaves references to names no entry defines; RESULTADO_CONDICAO is both defined as a
	 * script entry and set as the condition identifier, so the two must stay equal.
	 */
	private static final String RESULTADO_CONDICAO = "resultadocondicao";
	private static final String FLAG_CONSTRUCAO = "flagconstrucao";
	private static final String FLAG_SEGMENTO = "flagsegmento";

	/**
	 * The class only offers static factories, so it is never instantiated.
	 */
	private CalculoScriptMock() {
	}

	/**
	 * IS fixture: a GERAL calculation with no condition identifier, whose result is VALOR and
	 * whose base is the intermediate BUSCA_ALIQUOTASERVICO entry; unlike IP and CL, neither the
	 * tributo nor the debt gets an entidade or exercicio.
	 */
	public static CalculoTributo getCalculoTributoIS() {
		CalculoTributo calculoTributoIS = new CalculoTributo();
		Tributo tributo = new Tributo();
		tributo.setId(1L);
		tributo.setTributo("IS");
		TipoTributo tipoTributo = new TipoTributo();
		tipoTributo.setClassificacaoTipoTributo(ClassificacaoTipoTributo.ISS);
		tributo.setTipoTributo(tipoTributo);
		calculoTributoIS.setTributo(tributo);
		calculoTributoIS.setTipo(TipoCalculoConfig.GERAL);
		calculoTributoIS.setIdentificadorResultado("VALOR");
		calculoTributoIS.setIdentificadorBaseCalculo("BUSCA_ALIQUOTASERVICO");
		calculoTributoIS.setScript(buildScriptIS());
		Divida divida = new Divida();
		divida.setId(2L);
		divida.setTipoDivida(TipoDivida.ISS_FIXO);
		calculoTributoIS.setDivida(divida);
		return calculoTributoIS;
	}

	/**
	 * Three steps: the service aliquot, a value-table lookup, then their product over 100; for
	 * example aliquota 5 and ufi 200 give VALOR = 5*200/100 = 10.
	 */
	private static List<CalculoTributoScript> buildScriptIS() {
		return Arrays.asList(
				CalculoTributoScript.expressao("BUSCA_ALIQUOTASERVICO", "servico.aliquota"),
				CalculoTributoScript.expressao("BUSCA_UFI", "tabelavalores(\"ufi\")"),
				CalculoTributoScript.expressao("VALOR", "#BUSCA_ALIQUOTASERVICO*#BUSCA_UFI/100")
				);
	}

	/**
	 * IP fixture: a SEGMENTO calculation for entidade 1, exercicio 2019, gated by the
	 * resultadocondicao entry; its base is valorvenalimovel, an intermediate value that the final
	 * receitaip entry multiplies by the aliquot.
	 */
	public static CalculoTributo getCalculoTributoIP() {
		CalculoTributo calculoTributoIP = new CalculoTributo();
		Tributo tributo = new Tributo();
		tributo.setEntidade(1L);
		tributo.setExercicio(2019L);
		tributo.setId(1L);
		tributo.setTributo("IP");
		TipoTributo tipoTributo = new TipoTributo();
		tipoTributo.setClassificacaoTipoTributo(ClassificacaoTipoTributo.IPTU);
		tributo.setTipoTributo(tipoTributo);
		calculoTributoIP.setTributo(tributo);
		calculoTributoIP.setTipo(TipoCalculoConfig.SEGMENTO);
		calculoTributoIP.setIdentificadorResultado("receitaip");
		calculoTributoIP.setIdentificadorBaseCalculo("valorvenalimovel");
		calculoTributoIP.setScript(buildScriptIP());
		calculoTributoIP.setIdentificadorCondicao(RESULTADO_CONDICAO);
		
		Divida divida = new Divida();
		divida.setEntidade(1L);
		divida.setExercicio(2019L);
		divida.setId(1L);
		divida.setTipoDivida(TipoDivida.IPTU);
		calculoTributoIP.setDivida(divida);
		return calculoTributoIP;
	}

	/**
	 * Every identifier is defined before any entry reads it through '#'. The condition needs both
	 * the built area and the number of constructions above zero, and valorvenalconstrucao divides
	 * by that same cadastro.quantidadeconstrucoes. expressaoCondicional entries pass a condition
	 * followed by two alternative expressions. Final step, worked: valorvenalimovel 100000 and
	 * basealiquotaiptu 0.01 give receitaip = 100000 * 0.01 = 1000.
	 */
	private static List<CalculoTributoScript> buildScriptIP() {
		return Arrays.asList(
				CalculoTributoScript.expressao(FLAG_CONSTRUCAO, "cadastro.areatotalconstruida > 0"),
				CalculoTributoScript.expressao(FLAG_SEGMENTO, "cadastro.quantidadeconstrucoes > 0"),
				CalculoTributoScript.expressao(RESULTADO_CONDICAO, "verdadeiro(#flagconstrucao) e verdadeiro(#flagsegmento)"),
				CalculoTributoScript.expressao("buscasituacaoimobiliario", "campo(cadastro, \"situacao\")"),
				CalculoTributoScript.expressao("buscaconstrucao", "campo(segmento, \"construcao\")"),
				CalculoTributoScript.expressao("descontosituacao", "tabelavalores(\"vlr_desc_situacao\", #buscasituacaoimobiliario)"),
				CalculoTributoScript.expressao("anoconstrucao", "campo(segmento, \"anoconstrucao\")"),
				CalculoTributoScript.expressao("buscaidadepredio", "exercicioatual - #anoconstrucao"),
				CalculoTributoScript.expressaoCondicional("buscaconstrucaodepreciacao", "#buscaconstrucao = 1 ou #buscaconstrucao = 4 ou #buscaconstrucao = 5 ", "1", "99"),
				CalculoTributoScript.expressao("buscatipo", "segmento.tiposegmento"),
				CalculoTributoScript.expressaoCondicional("buscatipodepreciacao", "#buscatipo = 2", "2", "99"),
				CalculoTributoScript.expressao("basedepreciacaopredio",
						"tabelavalores(\"depreciacao\", #buscatipodepreciacao, #buscaconstrucaodepreciacao, #buscaidadepredio)"),
				CalculoTributoScript.expressao("buscapadrao", "campo(segmento, \"padrao\")"),
				CalculoTributoScript.expressao("basevalorm2construcao",
						"tabelavalores(\"vlr_construcao_iptu\", #buscatipo, #buscaconstrucao, #buscapadrao)"),
				CalculoTributoScript.expressao("valorvenalconst",
						"segmento.areaconstruida * #basevalorm2construcao * #basedepreciacaopredio * #descontosituacao"),
				CalculoTributoScript.expressao("buscavalorindexador", "tabelavalores(\"vl_terreno_indexador\", cadastro.arealote)"),
				CalculoTributoScript.expressao("buscausaindexador", "tabelavalores(\"usa_indexador\", segmento.tiposegmento)"),
				CalculoTributoScript.expressaoCondicional("valorvenalterritorialindexador", "#buscausaindexador = 1",
						"#buscavalorindexador", "1"),
				CalculoTributoScript.expressao("buscadescontoiptu", "tabelavalores(\"desc_iptu\")"),
				CalculoTributoScript.expressao("buscavalorterreno", "testada.valorterreno"),
				CalculoTributoScript.expressao("areaverdeaconsiderar", "cadastro.arealote - cadastro.areaverdetotaldesconsiderada"),
				CalculoTributoScript.expressao("buscaisencaoareaverde", "332"),
				CalculoTributoScript.expressao("existeisencao", "existeisencao(cadastro, #buscaisencaoareaverde)"),
				CalculoTributoScript.expressaoCondicional("areaparacalculo", "#existeisencao = 1", "#areaverdeaconsiderar",
						"cadastro.areautillote"),
				CalculoTributoScript.expressao("valorvenalconstrucao",
						"(#areaparacalculo / cadastro.quantidadeconstrucoes * #buscavalorterreno) * #descontosituacao "),
				CalculoTributoScript.expressao("valorvenalimovel",
						"((#valorvenalconstrucao * #buscadescontoiptu) * #valorvenalterritorialindexador) + (#valorvenalconst * #buscadescontoiptu)"),
				CalculoTributoScript.expressao("buscaaliquotaiptu", "campo(cadastro, \"cod.aliquota\")"),
				CalculoTributoScript.expressao("basealiquotaiptu", "tabelavalores(\"aliq_ip\", #buscaaliquotaiptu)"),
				CalculoTributoScript.expressao("receitaip", "#valorvenalimovel * #basealiquotaiptu")
		);
	}

	/**
	 * CL fixture: a GERAL calculation with id 2 and a null calculation base, using the same
	 * condition identifier and the same IPTU debt id 1 as the IP fixture.
	 */
	public static CalculoTributo getCalculoTributoCL() {
		CalculoTributo calculoTributoCL = new CalculoTributo();
		Tributo tributo = new Tributo();
		tributo.setEntidade(1L);
		tributo.setExercicio(2019L);
		tributo.setId(2L);
		tributo.setTributo("CL");
		TipoTributo tipoTributo = new TipoTributo();
		tipoTributo.setClassificacaoTipoTributo(ClassificacaoTipoTributo.TAXAS);
		tributo.setTipoTributo(tipoTributo);
		calculoTributoCL.setId(2L);
		calculoTributoCL.setTributo(tributo);
		calculoTributoCL.setTipo(TipoCalculoConfig.GERAL);
		calculoTributoCL.setIdentificadorResultado("receitacl");
		calculoTributoCL.setIdentificadorBaseCalculo(null);
		calculoTributoCL.setScript(buildScriptCL());
		calculoTributoCL.setIdentificadorCondicao(RESULTADO_CONDICAO);

		Divida divida = new Divida();
		divida.setEntidade(1L);
		divida.setExercicio(2019L);
		divida.setId(1L);
		divida.setTipoDivida(TipoDivida.IPTU);
		calculoTributoCL.setDivida(divida);
		return calculoTributoCL;
	}

	/**
	 * The condition adds falso(#flaggeradorlixo) to the two construction flags. The campo calls
	 * here pass a third argument 0 besides the object and field name, unlike the two-argument
	 * calls in the IP script. receitacl multiplies the collection-table value by menorvalor of the
	 * built area and 7000.
	 */
	private static List<CalculoTributoScript> buildScriptCL() {
		return Arrays.asList(
				CalculoTributoScript.expressao(FLAG_CONSTRUCAO, "cadastro.areatotalconstruida > 0"),
				CalculoTributoScript.expressao(FLAG_SEGMENTO, "cadastro.quantidadeconstrucoes > 0"),
				CalculoTributoScript.expressao("flaggeradorlixo", "campo(cadastro, \"grandegeradordelixo\",0) = 1"),
				CalculoTributoScript.expressao(RESULTADO_CONDICAO, "verdadeiro(#flagconstrucao) e verdadeiro(#flagsegmento) e falso(#flaggeradorlixo)"),
				CalculoTributoScript.expressao("basecoletalixo", "tabelavalores(\"coleta_lixo\", campo(testada, \"coletadelixo\", 0))"),
				CalculoTributoScript.expressao("receitacl", "#basecoletalixo * menorvalor(cadastro.areatotalconstruida, 7000)")
		);
	}

	/**
	 * IT fixture: a GERAL calculation with id 3 and IPTU classification, whose result is
	 * vlr_vvt_terreno_final; no entidade or exercicio is set on the tributo or the debt.
	 */
	public static CalculoTributo getCalculoTributoIT() {
		CalculoTributo calculoTributoIT = new CalculoTributo();
		Tributo tributo = new Tributo();
		tributo.setId(3L);
		tributo.setTributo("IT");
		TipoTributo tipoTributo = new TipoTributo();
		tipoTributo.setClassificacaoTipoTributo(ClassificacaoTipoTributo.IPTU);
		tributo.setTipoTributo(tipoTributo);
		calculoTributoIT.setId(3L);
		calculoTributoIT.setTributo(tributo);
		calculoTributoIT.setTipo(TipoCalculoConfig.GERAL);
		calculoTributoIT.setIdentificadorResultado("vlr_vvt_terreno_final");
		calculoTributoIT.setIdentificadorBaseCalculo(null);
		calculoTributoIT.setScript(buildScriptIT());
		calculoTributoIT.setIdentificadorCondicao(RESULTADO_CONDICAO);

		Divida divida = new Divida();
		divida.setId(1L);
		divida.setTipoDivida(TipoDivida.IPTU);
		calculoTributoIT.setDivida(divida);
		return calculoTributoIT;
	}

	/**
	 * These flags test for equality with zero, the reverse of IP and CL, so the condition holds
	 * only for a property with no built area and no constructions. The discount and situation
	 * factors are literal constants, not table lookups. Normal branch worked: areaparacalculo 100
	 * and valorterreno 50 give 5000, times 0.6 = 3000, times 1 = 3000, times 0.03 = 90.
	 */
	private static List<CalculoTributoScript> buildScriptIT() {
		return Arrays.asList(
				CalculoTributoScript.expressao(FLAG_CONSTRUCAO, "cadastro.areatotalconstruida = 0"),
				CalculoTributoScript.expressao(FLAG_SEGMENTO, "cadastro.quantidadeconstrucoes = 0"),
				CalculoTributoScript.expressao(RESULTADO_CONDICAO, "verdadeiro(#flagconstrucao) e verdadeiro(#flagsegmento)"),
				CalculoTributoScript.expressao("area_verde_a_considerar", "cadastro.arealote - cadastro.areaverdetotaldesconsiderada"),
				CalculoTributoScript.expressao("isencao_area_verde", "332"),
				CalculoTributoScript.expressao("existe_isencao", "existeisencao(cadastro, #isencao_area_verde)"),
				CalculoTributoScript.expressaoCondicional("areaparacalculo", "#existe_isencao = 1", "#area_verde_a_considerar",
						"cadastro.areautillote"),
				CalculoTributoScript.expressao("desc_situacao", "1"),
				CalculoTributoScript.expressao("busca_desc_iptu", "0.6"),
				CalculoTributoScript.expressao("vlr_vvt_terreno_normal",
						"((#areaparacalculo *  testada.valorterreno) * #busca_desc_iptu * #desc_situacao) * 0.03"),
				CalculoTributoScript.expressao("vlr_vvt_condominio_privativa",
						"((cadastro.areaprivativa * testada.valorterreno) * 0.6) * 0.03"),
				CalculoTributoScript.expressao("vlr_vvt_condominio_comum", "((cadastro.areacomum * testada.valorterreno) * 0.6) * 0.01"),
				CalculoTributoScript.expressao("vlr_vvt_condominio", "#vlr_vvt_condominio_comum + #vlr_vvt_condominio_privativa"),
				CalculoTributoScript.expressao("busca_sit_contrucao", "campointeiro(cadastro, \"situacao\")"),
				CalculoTributoScript.expressaoCondicional("vlr_vvt_terreno_final", "#busca_sit_contrucao = 7", "#vlr_vvt_condominio",
						"#vlr_vvt_terreno_normal")
		);
	}
	
	/**
	 * Appraisal fixture for entidade 1, exercicio 2022, per SEGMENTO; both territorial-value
	 * identifiers, ordinary and ITBI, point to the same vvt entry.
	 */
	public static CalculoAvaliacao getCalculoAvaliacao() {
		CalculoAvaliacao calculoAvaliacao = new CalculoAvaliacao();
		calculoAvaliacao.setExercicio(2022L);
		calculoAvaliacao.setEntidade(1L);
		calculoAvaliacao.setTipo(TipoCalculoConfig.SEGMENTO);
		calculoAvaliacao.setScript(buildScriptAvaliacao());
		calculoAvaliacao.setIdentificadorResultado("valor_venal_imovel");
		calculoAvaliacao.setIdentificadorValorVenalTerritorial("vvt");
		calculoAvaliacao.setIdentificadorValorVenalTerritorialITBI("vvt");
		return calculoAvaliacao;
	}

	/**
	 * Unlike the tax scripts, the final sum comes first and its inputs follow, so entries
	 * reference identifiers defined later in the list. For tipoimovel "T" the fraction is 1 and
	 * vve is 0, leaving area_lote * valor_metro_terreno. Otherwise a 50 m² segment of 200 m² total
	 * built gives a fraction of 50/200 = 0.25.
	 */
	private static List<CalculoAvaliacaoScript> buildScriptAvaliacao() {
		return Arrays.asList(
				CalculoAvaliacaoScript.expressao("valor_venal_imovel", "#vvt + #vve"),
				CalculoAvaliacaoScript.expressao("vvt", "#area_lote * #valor_metro_terreno * #fracao_ideal_terreno"),
				CalculoAvaliacaoScript.expressao("area_lote", "cadastro.arealote"),
				CalculoAvaliacaoScript.expressao("valor_metro_terreno", "tabelavalores(\"valor_m2\")"),
				CalculoAvaliacaoScript.expressaoCondicional("fracao_ideal_terreno", "cadastro.tipoimovel = \"T\"", "1", "#area_construida_segmento/#area_total_construida"),
				CalculoAvaliacaoScript.expressao("area_construida_segmento", "segmento.areaconstruida"),
				CalculoAvaliacaoScript.expressao("area_total_construida", "cadastro.areatotalconstruida"),
				CalculoAvaliacaoScript.expressaoCondicional("vve", "cadastro.tipoimovel = \"T\"", "0", "#area_construida_segmento * #valor_edificacao"),
				CalculoAvaliacaoScript.expressao("tipo_construcao", "campo(segmento, \"construcao\")"),
				CalculoAvaliacaoScript.expressao("valor_edificacao", "tabelavalores(\"valor_edificacao\", #tipo_construcao)")
			);
	}
	
}
