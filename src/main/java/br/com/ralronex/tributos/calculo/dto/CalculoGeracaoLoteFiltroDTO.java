/*
 * Carries one filter of a batch generation between the API and the CalculoGeracaoLoteFiltro
 * entity, and renders it as an SQL condition. toEntity and of copy the same values in opposite
 * directions: toEntity flattens the nested CampoDetalheDTO into the entity's columns and of
 * rebuilds it from them. generateFiltro takes the dynamic-field path when idCampoDinamico is set
 * and the plain-column path otherwise. Both paths share getValorFormatado, which quotes or
 * number-checks the value by field type and operator.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLoteFiltro;
import br.com.ralronex.tributos.calculo.domain.Operador;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class CalculoGeracaoLoteFiltroDTO {

	private Long id;
	
	private Long idGeracaoLote;
	
	private CampoDetalheDTO campo;
	
	@Enumerated(EnumType.STRING)
	private Operador operador;

    private String valor;
	
    /**
     * Requires campo to be set, since every field detail is read from it. The given batch becomes
     * the owner, and idGeracaoLote is not read.
     */
    public CalculoGeracaoLoteFiltro toEntity(CalculoGeracaoLote calculoGeracaoLote) {
    	CalculoGeracaoLoteFiltro filtro = new CalculoGeracaoLoteFiltro();
    	filtro.setId(this.getId());
    	filtro.setCalculoGeracaoLote(calculoGeracaoLote);
    	filtro.setDescricao(this.getCampo().getDescricao());
    	filtro.setTabela(this.getCampo().getTabela());
    	filtro.setCampo(this.getCampo().getNome());
    	filtro.setIdCampoDinamico(this.getCampo().getIdCampoDinamico());
    	filtro.setTipoCampo(this.getCampo().getTipo());
    	filtro.setOperador(this.getOperador());
    	filtro.setValor(this.getValor());
    	
    	return filtro;
    }
	
	/**
	 * Requires the entity to have its batch, whose id becomes idGeracaoLote. The field's alias is
	 * not carried here, unlike the ordering DTO.
	 */
	public static CalculoGeracaoLoteFiltroDTO of(CalculoGeracaoLoteFiltro filtro) {
		CalculoGeracaoLoteFiltroDTO filtroDTO = new CalculoGeracaoLoteFiltroDTO();
		filtroDTO.setId(filtro.getId());
		filtroDTO.setIdGeracaoLote(filtro.getCalculoGeracaoLote().getId());
		
		CampoDetalheDTO campoDetalheDTO = new CampoDetalheDTO();
		campoDetalheDTO.setTabela(filtro.getTabela());
		campoDetalheDTO.setNome(filtro.getCampo());
		campoDetalheDTO.setDescricao(filtro.getDescricao());
		campoDetalheDTO.setTipo(filtro.getTipoCampo());
		campoDetalheDTO.setIdCampoDinamico(filtro.getIdCampoDinamico());
		
		filtroDTO.setCampo(campoDetalheDTO);
		
		filtroDTO.setOperador(filtro.getOperador());
		filtroDTO.setValor(filtro.getValor());
		
		return filtroDTO;
	}
	
	public String generateFiltro() {
		StringBuilder filtro = new StringBuilder();
		filtro.append("(");
		if (Objects.nonNull(this.campo.getIdCampoDinamico())) {
			filtro.append(this.generateFiltroCampoTabelaDinamica());
		} else {
			filtro.append(this.generateFiltroCampoTabela());
		}
		filtro.append(")");
		
		// The whole fragment is uppercased, values included, and text columns are wrapped in UPPER
		// so both sides compare in uppercase. For example, text column bairro of table imovel with
		// value d'ar gives (UPPER(IMOVEL.BAIRRO) <symbol> 'D''AR').
		return filtro.toString().toUpperCase();
	}
	
	private String generateFiltroCampoTabela() {
		String referenciaCampo;
		if (TipoCampo.TEXTO.equals(campo.getTipo())) {
			referenciaCampo = String.format("UPPER(%s.%s)", campo.getTabela(), campo.getNome());
		} else {
			referenciaCampo = String.format("%s.%s", campo.getTabela(), campo.getNome());
		}
		return String.format("%s %s %s", referenciaCampo, operador.getSimbolo(), getValorFormatado());
	}

	private String getValorFormatado() {
		// The null tests take no operand, so the fragment ends with a space after the symbol.
		if (Operador.IS_NULL.equals(operador) || Operador.IS_NOT_NULL.equals(operador)) {
			return "";
		}
		
		if(Operador.IN.equals(operador) || Operador.NOT_IN.equals(operador)) {
			if(TipoCampo.TEXTO.equals(campo.getTipo())) {
				// The limit of 999 caps the number of pieces. Blank pieces, such as the middle one
				// in a,,b, are dropped and the rest are trimmed, so " a, b" becomes ('a','b').
				String[] split = getValor().split(",", 999);
				String valores = Arrays.stream(split)
					.filter(StringUtils::isNoneBlank)
					.map(String::trim)
					.map(item -> "'" + escaparAspas(item) + "'")
					.collect(Collectors.joining(","));
				return String.format("(%s)", valores);
			}
			// Dates and booleans are quoted like text, and every other type goes through
			// formatarNumero. So "1, 2e1" gives (1,20), and a non-numeric item throws
			// NumberFormatException.
			boolean literal = TipoCampo.DATA.equals(campo.getTipo()) || TipoCampo.BOOLEANO.equals(campo.getTipo());
			String[] split = getValor().split(",", 999);
			String valores = Arrays.stream(split)
				.filter(StringUtils::isNoneBlank)
				.map(String::trim)
				.map(item -> literal ? "'" + escaparAspas(item) + "'" : formatarNumero(item))
				.collect(Collectors.joining(","));
			return String.format("(%s)", valores);
		}
		
		// Containment on text wraps the escaped value in % wildcards, so abc becomes '%abc%'.
		if (TipoCampo.TEXTO.equals(campo.getTipo()) && Operador.CONTEM.equals(operador)) {
			return "'%" + escaparAspas(getValor()) + "%'";
		}
		
		if (TipoCampo.TEXTO.equals(campo.getTipo()) || TipoCampo.DATA.equals(campo.getTipo()) || TipoCampo.BOOLEANO.equals(campo.getTipo())) {
			return String.format("'%s'", escaparAspas(getValor()));
		}
		
		// The remaining types must hold a number; BigDecimal rejects anything else with
		// NumberFormatException.
		return formatarNumero(getValor());
	}
	
	private String generateFiltroCampoTabelaDinamica() {
		 return String.format("(%s) %s", campo.generateSelectCampoDinamico(), generateCondicaoWhere());
	}
	
	/**
	 * Integer and multiple-choice fields, and the null, list and contains operators, reuse
	 * getValorFormatado. Every other case quotes the escaped raw value whatever its type.
	 */
	private String generateCondicaoWhere() {
		if (TipoCampo.INTEIRO.equals(campo.getTipo()) || TipoCampo.MULTIPLA_ESCOLHA.equals(campo.getTipo())
				|| Operador.IS_NULL.equals(operador) || Operador.IS_NOT_NULL.equals(operador)
				|| Operador.IN.equals(operador) || Operador.NOT_IN.equals(operador) || Operador.CONTEM.equals(operador)) {
			return String.format("%s %s", operador.getSimbolo(), getValorFormatado());
		}
		return String.format("%s '%s'", operador.getSimbolo(), escaparAspas(getValor()));
	}

	// Doubles single quotes so the value cannot close the SQL literal
	private static String escaparAspas(String texto) {
		return Objects.isNull(texto) ? null : texto.replace("'", "''");
	}

	// Accepts only a numeric value and returns it in plain notation
	private static String formatarNumero(String texto) {
		return Objects.isNull(texto) ? null : new BigDecimal(texto.trim()).toPlainString();
	}
    
}
