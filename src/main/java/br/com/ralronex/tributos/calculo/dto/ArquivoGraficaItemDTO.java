/*
 * Holds one item's data as a flat record, with Lombok's @Data generating the accessors for the
 * plain fields. Two custom methods fill the lists from delimited strings, appending each time they
 * are called rather than replacing. One computed getter totals the two valuation fields.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.core.exception.EloValidationException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class ArquivoGraficaItemDTO {

	private Long idItemLoteImpressao;
	private Long tipoCadastro;
	
	private Long cadastroGeral;
	
	private String descricaoDivida;
	private Long divida;
	private Long subDivida;
	private Long numeroParcela;
	
	private String  quadricula;
	private String  distrito;
	private String  setor;
	private String  quadra;
	private String  lote;
	private String  unidade;
	private Long constaDebitoDividaAtiva;
	
	private String enderecoCorrespondencia;
	private String numeroCorrespondencia;
	private String complementoCorrespondencia;
	private String bairroCorrespondencia;
	private String cidadeufCorrespondencia;
	private String cepCorrespondencia;
	private String ufCorrespondencia;
	private String nomePessoa;
	private String cpfCnpj;
	private String tipoPessoa;
	private String codigoPessoa;
	
	private String faceQuadra;
	private String tipoLogradouroLocalizacao;
	private String logradouroLocalizacao;
	private String numeroLocalizacao;
	private String complementoLocalizacao;
	private String bairroLocalizacao;
	private String quadraFiscalizacao;
	private String loteFiscalizacao;
	private String complementoLote;
	private String cepLocalizacao;
	
	private String observacaoCadastro;
	
	private BigDecimal areaLote;
	private BigDecimal areaTotalConstruida;
	private BigDecimal valorVenalTerritorial;
	private BigDecimal valorVenalPredial;
	private BigDecimal somaTestadas;
	private BigDecimal tamanhoTestadaPrincipal;
	private BigDecimal aliquota;
	
	private String loteamento;
	private String descricaoLoteamento;
	private BigDecimal areaTotalInscricao;
	
	private String codigoPessoaCompromissario;
	private String nomePessoaCompromissario;
	private String cpfCnpjCompromissario;
	private String tipoPessoaCompromissario;
	
	private BigDecimal valorTotalDebito;
	
	/**
	 * Initialised empty so the string-based setter below can append without a null check, and so
	 * items with no tributes still expose an empty list.
	 */
	private List<ArquivoGraficaTributoDTO> tributosCarne = new ArrayList<>();
	
	private List<ArquivoGraficaCampoVariavelDTO> camposVariaveis = new ArrayList<>();

	/**
	 * Null valuations count as zero, so the result is never null; for example, territorial 1000.00
	 * and predial null gives 1000.00.
	 */
	public BigDecimal getSomaValorVenalTerritorialPredial() {
		BigDecimal soma = BigDecimal.ZERO;
		if(Objects.nonNull(valorVenalTerritorial)) {
			soma = soma.add(valorVenalTerritorial);
		}
		if(Objects.nonNull(valorVenalPredial)) {
			soma = soma.add(valorVenalPredial);
		}
		return soma;
	}

	/**
	 * Parsing is delegated to ArquivoGraficaTributoDTO.stringToList and the results are appended,
	 * so calling this twice accumulates both strings' entries.
	 */
	public void setTributosCarne(String tributosCarne) {
		this.tributosCarne.addAll(ArquivoGraficaTributoDTO.stringToList(tributosCarne));
	}

	/**
	 * A null argument is ignored. Otherwise the value must split on "##" into exactly two parts,
	 * such as "ABC##5", which adds a campo of "ABC" and 5. Input like "ABC" or "A##B##C" throws
	 * EloValidationException, and a non-numeric second part makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public void setCampoVariavel(String stringCampoVariavel) {
		if(Objects.nonNull(stringCampoVariavel)) {
			String[] campoVariavel = stringCampoVariavel.split("##");
			if(campoVariavel.length != 2) {
				throw new EloValidationException(String.format("Problema ao buscar informações dos campos variáveis. Campo Variável:%s", stringCampoVariavel));
			}
			this.camposVariaveis.add(new ArquivoGraficaCampoVariavelDTO(campoVariavel[0], Long.valueOf(campoVariavel[1])));
		}
	}

}
