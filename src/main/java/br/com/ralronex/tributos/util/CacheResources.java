/*
 * Holds cache names as string constants in one class that cannot be instantiated, so each cache is
 * referred to by a constant instead of a repeated literal name.
 */
package br.com.ralronex.tributos.util;

public final class CacheResources {
	
	private CacheResources() {}
	
	public static final String CACHE_ENTIDADECORRECAO = "entidadeCorrecao";
	public static final String CACHE_FORMACORRECAO = "formaCorrecao";
	public static final String CACHE_FORMAPAGAMENTO = "formaPagamento";	
	public static final String CACHE_DIVIDAFORMAPAGAMENTO = "dividaFormaPagamento";
	public static final String CACHE_TRIBUTO = "tributo";
	public static final String CACHE_MUDANCAMONETARIA = "mudancaMonetaria";
	public static final String CACHE_DIAUTIL = "diaUtil";
	
}
