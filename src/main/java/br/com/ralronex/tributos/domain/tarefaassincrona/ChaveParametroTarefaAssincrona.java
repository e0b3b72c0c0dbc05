/*
 * Non-instantiable holder of string constants that name the parameter keys of asynchronous tasks.
 * Java inlines these compile-time constants into the classes that use them, so changing a value
 * requires recompiling every caller. All values here are distinct. A new constant must not reuse
 * an existing string, or two names would become indistinguishable at runtime.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

public final class ChaveParametroTarefaAssincrona {
	/**
	 * The stored value drops the accounting suffix that the constant name carries, so search by
	 * value, not by name, when tracing where this key is read.
	 */
	public static final String CHAVE_DATA_INTEGRACAO_CONTABIL = "DATA_INTEGRACAO";
	public static final String CHAVE_ID_LOTE_CDA = "ID_LOTE_CDA";
	public static final String CHAVE_ID_GERACAO_LOTE_CDA = "ID_GERACAO_LOTE_CDA";
	public static final String CHAVE_ID_LOTE_PETICAO = "ID_LOTE_PETICAO";
	public static final String CHAVE_ID_LOTE_COMUNICADO = "ID_LOTE_COMUNICADO";
	public static final String CHAVE_ID_PAGAMENTO_LOTE = "ID_PAGAMENTO_LOTE";
	public static final String CHAVE_ID_PARCELAMENTO = "ID_PARCELAMENTO";
	/**
	 * The two installment-booklet due-date keys are plain "VENCIMENTO_FINAL" and
	 * "VENCIMENTO_INICIAL", without the prefix that their names carry.
	 */
	public static final String CHAVE_IMPRESSAO_PARCELAMENTO_CARNE_VENCIMENTOFINAL = "VENCIMENTO_FINAL";
	public static final String CHAVE_IMPRESSAO_PARCELAMENTO_CARNE_VENCIMENTOINICIAL = "VENCIMENTO_INICIAL";
	public static final String CHAVE_ID_PARCELAMENTO_ASSINCRONO = "ID_PARCELAMENTO_ASSINCRONO";
	public static final String CHAVE_ID_IMPRESSAO_CARNE_LOTE_PDF = "CHAVE_ID_IMPRESSAO_CARNE_LOTE_PDF";
	public static final String CHAVE_ID_GERACAO_ARQUIVO_GRAFICA = "CHAVE_ID_GERACAO_ARQUIVO_GRAFICA";
	public static final String CHAVE_ANO = "ANO";
	public static final String CHAVE_MES = "MES";
	public static final String CHAVE_ID_ATUALIZACAO_DIRETA = "CHAVE_ID_ATUALIZACAO_DIRETA";
	public static final String CHAVE_ESTORNO_ATUALIZACAO_DIRETA = "CHAVE_ESTORNO_ATUALIZACAO_DIRETA";
	public static final String CHAVE_CANCELAMENTO_DEBITO = "CHAVE_CANCELAMENTO_DEBITO";
	public static final String CHAVE_IDSPETICOES_GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA = "CHAVE_IDSPETICOES_GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA";
	public static final String CHAVE_URL_ARQUIVO_UNIFICADO_ZIP = "CHAVE_URL_ARQUIVO_UNIFICADO_ZIP";
	/**
	 * The value's wording differs from the constant name, so a search for the name's spelling will
	 * not find the value.
	 */
	public static final String CHAVE_CANCELAMENTO_BOLETO = "ID_CANCELAMENTO_BLOQUETO";
	public static final String CHAVE_ID_ROL = "ID_ROL";
	public static final String CHAVE_GERACAO_DEBITO_ROCADA = "CHAVE_GERACAO_DEBITO_ROCADA";
	public static final String CHAVE_ATUALIZACAO_ALVARA_VENCIDO_MOBILIARIO = "CHAVE_ATUALIZACAO_ALVARA_VENCIDO_MOBILIARIO";
	public static final String CHAVE_ID_COMUNICADO = "CHAVE_ID_COMUNICADO";
	/**
	 * The value is the generic "DATA_IMPORTACAO", shorter than the name.
	 */
	public static final String CHAVE_DATA_IMPORTACAO_WEBISS = "DATA_IMPORTACAO";
	public static final String CHAVE_ID_PETICAO = "ID_PETICAO";
	public static final String CHAVE_ID_CERTIDAO = "ID_CERTIDAO";
	/**
	 * The value "DATA_BLOQUEIO" shares no words with the constant name.
	 */
	public static final String CHAVE_DATA_IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS = "DATA_BLOQUEIO";
	public static final String CHAVE_ID_ARQUIVO_EVENTO = "ID_ARQUIVO_EVENTO";
	public static final String CHAVE_INUTILIZACAO_DEVOLUCAO_CREDITO = "CHAVE_INUTILIZACAO_DEVOLUCAO_CREDITO";
	public static final String CHAVE_ID_ARQUIVO_IMPRESSAO_CARNE_LOTE = "CHAVE_ID_ARQUIVO_IMPRESSAO_CARNE_LOTE";
	public static final String CHAVE_NUMEROS_CARNE_IMPRESSAO_LOTE_CONSULTA = "CHAVE_NUMEROS_CARNE_IMPRESSAO_LOTE_CONSULTA";
	public static final String CHAVE_CANCELAMENTO_PROTESTO = "CHAVE_CANCELAMENTO_PROTESTO";

	/**
	 * The private constructor keeps the class as a constants-only holder.
	 */
	private ChaveParametroTarefaAssincrona() {
	}
}
