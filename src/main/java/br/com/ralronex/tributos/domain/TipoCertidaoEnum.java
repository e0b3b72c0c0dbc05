/*
 * Certificate kinds, each named by a key string and tied to an Integer code; fromString maps a key
 * to its kind.
 */
package br.com.ralronex.tributos.domain;

public enum TipoCertidaoEnum {
	
	CERTIDAO_CADASTRO_MUNICIPAL("certidaoCadMunicipal", 2),
	CERTIDAO_CONTRIBUINTE("certidaoContribuinte", 33),
	CERTIDAO_QUITACAO_ITBI("certidaoQuitacaoITBI", 34);
	
    private final String descricao;
    private final Integer codigo;
    
    TipoCertidaoEnum(String descricao, Integer codigo) {
	this.descricao = descricao;
	this.codigo = codigo;
    }
    
    /**
     * The match ignores case, so "CERTIDAOQUITACAOITBI" yields CERTIDAO_QUITACAO_ITBI. Null or
     * unknown text falls back to CERTIDAO_CONTRIBUINTE instead of failing.
     */
    public static TipoCertidaoEnum fromString(String tipoCertidao) {
	for(TipoCertidaoEnum certidao : values()){
	    if(certidao.getDescricao().equalsIgnoreCase(tipoCertidao)){
		return certidao;
	    }
	}
	
	return CERTIDAO_CONTRIBUINTE;

    }

    public String getDescricao() {
	return this.descricao;
    }

	public Integer getCodigo() {
		return codigo;
	}
}
