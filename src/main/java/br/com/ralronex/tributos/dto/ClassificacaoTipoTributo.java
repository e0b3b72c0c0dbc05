/*
 * Lists tax-type classifications, each with a numeric code, display text and a taxable flag.
 * Category checks compare the code against fixed constants. fromValue and
 * fromValueWithoutException map stored codes back to constants and differ only on unknown codes.
 */
package br.com.ralronex.tributos.dto;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

public enum ClassificacaoTipoTributo {
    IPTU(1, "Imposto - I.P.T.U.", Boolean.TRUE),
    ITBI(2, "Imposto I.T.B.I", Boolean.TRUE),
    ISS(3, "Imposto - I.S.S.", Boolean.TRUE),
    CONTRIBUICAO(4, "Contribuição", Boolean.TRUE),
    TAXAS(5, "Taxas - Prestação de Serviços", Boolean.TRUE),
    OUTRAS_RECEITAS_TRIBUTAVEIS(6, "Outras Receitas Tributáveis", Boolean.TRUE),
    COSIP(7, "COSIP", Boolean.FALSE),
    IMPUGNACOES_IMPOSICOES(8, "Impugnações/Imposições", Boolean.FALSE),
    OUTRAS_RECEITAS_NAO_TRIBUTAVEIS(9, "Outras Receitas Não Tributáveis", Boolean.FALSE),
    /**
     * All ten codes are distinct, so the lookups' first match is the only match.
     */
    TAXA_PODER_POLICIA(10, "Taxas - Poder de Polícia ", Boolean.TRUE);
	

    private final int value;
    private final String descricao;
    private final Boolean tributavel;

    ClassificacaoTipoTributo(int value, String descricao, Boolean tributavel) {
        this.value = value;
        this.descricao = descricao;
		this.tributavel = tributavel;
    }
    
    public Boolean isImposto() {
    	return Arrays.asList(IPTU.value, ITBI.value, ISS.value).contains(value);
    }

    /**
     * Only TAXAS counts here; TAXA_PODER_POLICIA (code 10) returns false.
     */
    public Boolean isTaxa() {
    	return TAXAS.value == value;
    }
    
    /**
     * COSIP counts as a contribution even though its tributavel flag is false.
     */
    public Boolean isContribuicao() {
    	return Arrays.asList(CONTRIBUICAO.value, COSIP.value).contains(value);
    }
    
    public Boolean isReceitaNaoTributavel() {
    	return OUTRAS_RECEITAS_NAO_TRIBUTAVEIS.value == value;
    }

    public int getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }

	public Boolean isTributavel() {
		return tributavel;
	}
	
	/**
	 * Null maps to null; an unknown code such as 11 throws IllegalArgumentException.
	 */
	public static ClassificacaoTipoTributo fromValue(Integer value) {
        if (Objects.isNull(value)) {
            return null;
        }
        return Stream.of(values())
                .filter(t -> Objects.equals(t.getValue(), value))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format("Classificação do tipo de tributo inválida com valor '%d'.", value)));
    }

    /**
     * Narrows the Long with intValue, so 4294967297 wraps to 1 and returns IPTU; unknown codes
     * give null.
     */
    public static ClassificacaoTipoTributo fromValueWithoutException(Long value) {
        if (Objects.isNull(value)) {
            return null;
        }
        return Stream.of(values())
        		.filter(t -> Objects.equals(t.getValue(), value.intValue()))
        		.findFirst()
        		.orElse(null);
    }
}
